/*
 * Parses the 2G advanced-key package. After a 12-byte head, each entry has a 2-character tag, a
 * 10-digit length and that many value bytes. Tags 21, 22 and 23 fill xmlDesc, display and
 * constructed text. The byte-array parser keeps all three values in memory, while the stream
 * parser writes the constructed text to a file and leaves the getter null.
 */
package com.brivotia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 2G advanced-key package: a 12-byte head, then entries of a 2-char tag, a 10-digit length and the value. */
class PackageOfAdvancedKeyTest {

    /**
     * Example: "210000000003abc" has tag 21 and length 0000000003, so the next 3 bytes "abc"
     * become the value, and the next entry starts right after them.
     */
    private static final byte[] PACKAGE = ("HEAD00000000" + "210000000003abc" + "220000000002de" + "230000000004wxyz").getBytes();

    @Test
    void parsesTheTaggedEntriesFromBytes() throws Exception {
        PackageOfAdvancedKey pak = PackageOfAdvancedKey.parse2G(PACKAGE);
        assertArrayEquals("abc".getBytes(), pak.getXmlDesc());
        assertArrayEquals("de".getBytes(), pak.getDisplay());
        assertArrayEquals("wxyz".getBytes(), pak.getConstructedText());
    }

    @Test
    void streamsTheConstructedTextToTheGivenFile(@TempDir File dir) throws Exception {
        File constructed = new File(dir, "constructed");
        PackageOfAdvancedKey pak = PackageOfAdvancedKey.parse2G(new ByteArrayInputStream(PACKAGE), constructed.getPath());
        assertArrayEquals("abc".getBytes(), pak.getXmlDesc());
        assertArrayEquals("de".getBytes(), pak.getDisplay());
        // In the stream form, tag 23's bytes go to the named file, not to the object.
        assertNull(pak.getConstructedText());
        assertArrayEquals("wxyz".getBytes(), Files.readAllBytes(constructed.toPath()));
    }

    @Test
    void skipsTheValueOfAnEntryItDoesNotKeep(@TempDir File dir) throws Exception {
        // The tag 24 entry is not kept, but its 4 value bytes "tail" must be skipped exactly, or
        // the following tag 22 entry would be read from the wrong offset.
        byte[] pkg = ("HEAD00000000" + "210000000003abc" + "240000000004tail" + "220000000002de" + "230000000004wxyz").getBytes();
        File constructed = new File(dir, "constructed");
        PackageOfAdvancedKey pak = PackageOfAdvancedKey.parse2G(new ByteArrayInputStream(pkg), constructed.getPath());
        assertArrayEquals("abc".getBytes(), pak.getXmlDesc());
        assertArrayEquals("de".getBytes(), pak.getDisplay());
        assertArrayEquals("wxyz".getBytes(), Files.readAllBytes(constructed.toPath()));
    }
}
