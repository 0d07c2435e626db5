/*
 * Holds the outcome of verifying a signed advanced-key package and unpacks its signed content into
 * form items and attached files. The certificate and signature getters read from a
 * GenericCertificate when one was supplied, and otherwise from the NetSignResult map.
 * unpackAdvancedKey2G must run first. It parses the package either from the in-memory plainText or
 * by streaming plainPath into a temporary constructed-text file, then fills fileItems and
 * formItems. GetFileInfo, getFileInfo and GetFormItem then act as cursors, returning one entry per
 * call until none remain, and close releases the stream and deletes the temporary files along with
 * plainPath.
 */
package com.brivotia;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.util.IcbcUtils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AdvanceKeyVerifyData
{
    public static final String KEY = "AdvanceKeyVerifyData";
    private static final String VERSION = "ICBC3.0_NetSignServer V5.5.40.12";
    public static final int SUCCESS = 1;
    /**
     * Result map that the certificate and signature getters consult when no genCert is set.
     */
    protected NetSignResult result;
    /**
     * In-memory package; when it is non-empty, unpackAdvancedKey2G parses it instead of reading
     * plainPath.
     */
    protected byte[] plainText = null;

    /**
     * Package file that is read when plainText is empty; close deletes it.
     */
    private String plainPath;

    /**
     * Temporary file that receives the constructed text during stream parsing; only
     * unpackAdvancedKey2G assigns it, and close deletes it.
     */
    private String constructedPath;

    private InputStream inPlain;

    /**
     * Package type; only its parity is read, when unpackAdvancedKey2G picks a parser.
     */
    protected int dataType;
    /**
     * Index of the next file entry to return; each file getter advances it, and every file parse
     * resets it to 0.
     */
    private int fileCounter;
    /**
     * Keys are file names as byte[]. Values are content bytes from in-memory parsing or temp file
     * paths from stream parsing. Arrays hash by identity, so two entries with equal names stay
     * separate.
     */
    private Hashtable fileItems;
    private int formCounter;
    /**
     * Form items in package order, with formCounter as the read cursor.
     */
    private byte[][] formItems;
    /**
     * Entry count taken when parsing finished; the file cursors compare against this rather than
     * the table.
     */
    private int totalFileLen;
    private int totalFormLen;
    GenericCertificate genCert;

    String signText;

    public AdvanceKeyVerifyData()
    {
    }

    public AdvanceKeyVerifyData(byte[] plainText)
    {
        this.plainText = plainText;
    }

    /**
     * Stream mode: the package is read from plainPath, and certificate data comes from result.
     */
    public AdvanceKeyVerifyData(String plainPath, NetSignResult result, int type) {
        this.plainPath = plainPath;
        this.dataType = type;
        this.result = result;
    }

    /**
     * Certificate details and the signature are given directly, so the getters never consult
     * result.
     */
    public AdvanceKeyVerifyData(String plainPath, GenericCertificate genCert, byte[] plainText, String signText, int type)
    {
        this.plainPath = plainPath;
        this.genCert = genCert;
        this.plainText = plainText;
        this.dataType = type;
        this.signText = signText;
    }

    public static String GetVersion()
    {
        return VERSION;
    }

    /**
     * genCert takes precedence over result; any exception, or having neither source, yields null.
     */
    public String GetCertIssuer() {
        try {
            if (this.genCert != null)
                return this.genCert.getIssuer_subject();
            if (this.result == null) {
                return null;
            }
            return this.result.getStringResult("Sign_Issuer_Subject");
        } catch (Exception e) {
        }
        return null;
    }

    public String GetCertSerialNumber()
    {
        try {
            if (this.genCert != null)
                return this.genCert.getSer_number();
            if (this.result == null) {
                return null;
            }
            return this.result.getStringResult("Sign_Ser_Number");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses the end time as a decimal int. A missing value, a parse failure or no source all give
     * 0, so a 0 cannot be told apart from a failure.
     */
    public int GetCertValidTime_end()
    {
        try {
            if (this.genCert != null)
                return Integer.parseInt(this.genCert.getEnd_time());
            if (this.result == null) {
                return 0;
            }
            return Integer.parseInt(this.result.getStringResult("Sign_End_Time"));
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }return 0;
    }

    public int GetCertValidTime_start()
    {
        try
        {
            if (this.genCert != null)
                return Integer.parseInt(this.genCert.getStart_time());
            if (this.result == null) {
                return 0;
            }
            return Integer.parseInt(this.result.getStringResult("Sign_Start_Time"));
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }return 0;
    }

    public byte[] GetCommonPlainText()
    {
        return this.plainText;
    }

    /**
     * Copies plainPath to out. The buffer is the smaller of 10 MiB and the bytes available at the
     * start: a 3 MiB file gets a 3 MiB buffer, and the loop reads until nothing remains. Errors
     * are printed, not thrown, and out is flushed but not closed.
     */
    public void getCommonPlainOutputStream(OutputStream out){
        int max = 10 * 1024 * 1024;
        try{
            inPlain = IcbcUtils.reopen(inPlain, this.plainPath);
            if(inPlain.available() < max){
                max = inPlain.available();
            }
            byte[] tmp = new byte[max];
            int read = 0;
            while(inPlain.available() > 0){
                read = inPlain.read(tmp);
                out.write(tmp, 0, read);
            }
            out.flush();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Streams the constructed-text temp file to out. constructedPath is set only in stream mode,
     * and failures are printed rather than thrown.
     */
    public void getConstructedTextOutputStream(OutputStream out){
        InputStream fis = null;
        try {
            fis = IcbcUtils.createInputStream(constructedPath);
            IcbcUtils.input2Output(fis,out);
        } catch (Exception e1) {
            e1.printStackTrace();
        }finally{
            IcbcUtils.closeQuiet(fis);
        }
    }

    public byte[][] GetFileInfo()
    {
        return NSGetFileInfo();
    }

    /**
     * Parses the file section of constructed text held in memory. The first 8 ASCII decimal digits
     * give formsLen, and the files begin at offset formsLen + 16. Each entry is an 8-digit fLen,
     * an 8-digit name length and the name, followed by fLen - nameLen - 8 content bytes. For
     * example, fLen 20 with a 5-byte name leaves 7 content bytes.
     */
    private void getFormFiles(byte[] plaintext, boolean isb64)
    {
        Hashtable items = null;
        int fLen;
        byte[] plainContent = plaintext;
        int pos = Integer.parseInt(new String(plainContent, 0, 8), 10) + 16;
        items = new Hashtable();
        while (pos < plainContent.length) {
            fLen = Integer.parseInt(new String(plainContent, pos, 8), 10);
            pos += 8;
            int fNameLen = Integer.parseInt(new String(plainContent, pos, 8), 10);
            pos += 8;
            // The range checks stop a bad length from copying past the array; they throw, and
            // getTotle then reports the package as malformed.
            checkRange(plainContent, pos, fNameLen);
            byte[] fName = new byte[fNameLen];
            System.arraycopy(plainContent, pos, fName, 0, fNameLen);
            pos += fNameLen;
            checkRange(plainContent, pos, fLen - fNameLen - 8);
            byte[] fContent = new byte[fLen - fNameLen - 8];
            System.arraycopy(plainContent, pos, fContent, 0, fLen - fNameLen - 8);
            pos += fLen - fNameLen - 8;
            byte[] bs = null;
            try{
                // If Base64 decoding returns null or throws, the raw content bytes are kept.
                if(isb64){
                    bs = Base64.decode(fContent);
                    bs = bs == null ? fContent : bs;
                } else{
                    bs = fContent;
                }
            }catch(Exception e){
                bs = fContent;
            }
            items.put(fName, bs);
        }
        // fileItems is replaced only after the whole section has parsed, so a failure leaves the
        // previous table and counters in place.
        this.fileItems = items;
        this.totalFileLen = this.fileItems.size();
        this.fileCounter = 0;
    }

    /**
     * Handles constructed text in XML form that carries one file. The caller has already consumed
     * 8 bytes, so this skips the rest of the fixed header and reads up to 4 MiB into cache. It
     * extracts the filename tag value, then writes the filevalue tag value, searched from where
     * the name search stopped, to a temp file. That file is always Base64-decoded, and the
     * resulting path becomes the stored value.
     */
    private void parseFormXml(InputStream input){
        this.fileItems = new Hashtable();
        String head = "<?xml version=\"1.0\" ?><root>< file>";
        try {
            input.skip(head.length() - 8);
            int available = input.available();
            int cacheSize = 4 * 1024 * 1024;
            int size = available > cacheSize ? cacheSize : available;
            byte[] cache = new byte[size];
            ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
            int read = input.read(cache);
            // A short read trims cache so the tag search sees only the bytes actually read.
            if(read < size){
                byte[] tmp = new byte[read];
                System.arraycopy(cache, 0, tmp, 0, read);
                cache = tmp;
            }
            String tagFileName = "filename";
            String tagFileValue = "filevalue";
            int pos = IcbcUtils.searchTagValueFromStream(input, cache, tagFileName, nameStream, 0);
            String flag = "content";
            String tmpPath = IcbcUtils.makeRandomPath(flag);
            FileOutputStream content = IcbcUtils.createOutputStream(tmpPath);
            IcbcUtils.searchTagValueFromStream(input, cache, tagFileValue, content, pos);
            IcbcUtils.closeQuiet(content);
            tmpPath = IcbcUtils.fileBase64Decode(tmpPath, flag);
            fileItems.put(nameStream.toByteArray(), tmpPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, and the table was replaced at the start, so a failed
        // parse leaves it empty.
        this.totalFileLen = this.fileItems.size();
        this.fileCounter = 0;
    }

    /**
     * Stream counterpart of the in-memory file parser. It reads 8 bytes first, and an <?xml prefix
     * diverts to parseFormXml. Each file's content is copied in chunks of at most 4 MiB into its
     * own temp file, which is optionally Base64-decoded into another, and the path is stored as
     * the value.
     */
    private void getFormFiles(InputStream input, boolean isb64)
    {
        int fLen;
        byte[] lenBytes = new byte[8];
        try {
            input.read(lenBytes);
            byte[] head = new byte[5];
            System.arraycopy(lenBytes, 0, head, 0, 5);
            if(Arrays.equals(head, "<?xml".getBytes())){
                parseFormXml(input);
                return;
            }
            String flag = "content";
            int pos = Integer.parseInt(new String(lenBytes), 10) + 16;
            Hashtable items = new Hashtable();
            // Only 8 of the formsLen + 16 bytes before the file section have been read, so the
            // rest are skipped.
            input.skip(pos - 8);
            while (input.available() > 0) {
                byte[] buf = new byte[8];
                int read = input.read(buf);
                fLen = Integer.parseInt(new String(buf), 10);
                read = input.read(buf);
                int fNameLen = Integer.parseInt(new String(buf), 10);
                // Rejects a negative name length, or one longer than what remains, before
                // allocating the array.
                if (fNameLen < 0 || fNameLen > input.available()) {
                    throw new IllegalArgumentException("invalid length field");
                }
                byte[] fName = new byte[fNameLen];
                read = input.read(fName);
                // Same arithmetic as the in-memory parser: fLen covers the name-length field, the
                // name and the content.
                int ctLen = fLen - fNameLen - 8;
                String tmpPath = IcbcUtils.makeRandomPath(flag);
                FileOutputStream fos = null;
                try{
                    fos = IcbcUtils.createOutputStream(tmpPath);
                    int total=0;
                    while(total<ctLen){
                        byte[] cache = new byte[4 * 1024 * 1024];

                        // Reading at most the bytes still owed keeps the copy from running into
                        // the next entry.
                        read = input.read(cache, 0, Math.min(cache.length, ctLen - total));
                        byte[] tmp = cache;
                        if(read < cache.length){
                            tmp = new byte[read];
                            System.arraycopy(cache, 0, tmp, 0, read);
                        }
                        total+=read;
                        fos.write(tmp);
                    }
                    fos.flush();
                } catch(Exception e){
                    e.printStackTrace();
                }finally{
                    IcbcUtils.closeQuiet(fos);
                }
                if(isb64){
                    // Decoding writes a new file, so the stored path can differ from the one
                    // written above.
                    tmpPath = IcbcUtils.fileBase64Decode(tmpPath, flag);
                }
                // These values are temp paths (Strings), where the in-memory parser stores byte[];
                // the file getters accept both.
                items.put(fName, tmpPath);
            }
            this.fileItems = items;
            this.totalFileLen = this.fileItems.size();
            this.fileCounter = 0;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public byte[] GetFormItem()
    {
        return NSGetFormItem();
    }

    /**
     * Parses form items from constructed text in memory. After the 8-digit formsLen header, each
     * item is an 8-digit length followed by that many bytes, and items are read while the offset
     * stays below formsLen. A formsLen of 0 yields no items.
     */
    public void getFormItems(byte[] plaintext)
    {
        byte[] item = null;
        Vector v = new Vector();
        int iLen;
        byte[] plainContent = plaintext;

        int pos = 0;
        int formsLen = Integer.parseInt(new String(plainContent, pos, 8), 10);
        pos += 8;
        if ((formsLen == 0) || (pos > formsLen + 7)) {
            this.formItems = null;
        } else {
            while (pos < formsLen) {
                iLen = Integer.parseInt(new String(plainContent, pos, 8), 10);
                pos += 8;
                checkRange(plainContent, pos, iLen);
                item = new byte[iLen];
                System.arraycopy(plainContent, pos, item, 0, iLen);
                v.add(item);
                pos += iLen;
            }

        }

        int size = v.size();
        // Whichever branch ran above, formItems ends as an array of the collected items, empty
        // when none were read.
        this.formItems = new byte[size][];
        for (int i = 0; i < size; i++) {
            this.formItems[i] = (byte[])v.get(i);
        }
        if ((this.formItems != null) && (this.formItems.toString().length() > 1))
            this.totalFormLen = this.formItems.length;
        this.formCounter = 0;
    }
    
    /**
     * Stream counterpart of the form parser; it must start at the beginning of the constructed
     * text. An XML package returns at once and leaves formItems and the counters unchanged. A read
     * or format error stops the loop, and the items collected so far are kept.
     */
    public void getFormItems(InputStream input){
        Vector v = new Vector();
        int pos = 0;
        byte[] lenBytes = new byte[8];
        try{
            input.read(lenBytes);
            byte[] head = new byte[5];
            System.arraycopy(lenBytes, 0, head, 0, 5);
            if(Arrays.equals(head, "<?xml".getBytes())){
                return;
            }
            int formsLen = Integer.parseInt(new String(lenBytes), 10);
            pos += 8;
            if ((formsLen == 0) || (pos > formsLen + 7)) {
                formItems = null;
            } else {
                while (pos < formsLen) {
                    int iLen = 0;
                    byte[] buf = new byte[8];
                    input.read(buf);
                    iLen = Integer.parseInt(new String(buf), 10);
                    pos += 8;
                    // Checks the length against the remaining bytes before allocating, as the file
                    // parser does.
                    if (iLen < 0 || iLen > input.available()) {
                        throw new IllegalArgumentException("invalid length field");
                    }
                    byte[] item = new byte[iLen];
                    input.read(item);
                    v.add(item);
                    pos += iLen;
                }
    
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        int size = v.size();
        this.formItems = new byte[size][];
        for (int i = 0; i < size; i++) {
            this.formItems[i] = (byte[])v.get(i);
        }
        if ((this.formItems != null) && (this.formItems.toString().length() > 1))
            this.totalFormLen = this.formItems.length;
        this.formCounter = 0;
    }


    /**
     * A signature passed to the constructor takes precedence over result; failures are printed and
     * null is returned.
     */
    public String GetSignature() {
        try {
            if (this.signText != null)
                return this.signText;
            if (this.result == null)
                return null;
            return this.result.getStringResult("Base64_Signed_Text");
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }return null;
    }

    /**
     * Fills file entries, then form items, from in-memory constructed text. Any Throwable,
     * including parse and range errors, becomes a printed warning and leaves whatever was parsed
     * before it.
     */
    public void getTotle(byte[] plaintext, boolean isb64)
    {
        try {
            getFormFiles(plaintext, isb64);
            getFormItems(plaintext);
        }
        catch (Throwable e)
        {
            System.out.println("NETSIGNAGENT WARNING THIS IS NOT A WELL FORMED PACKAGE");
        }
    }
    /**
     * File-backed variant that reads constructedPath. The file pass consumes the stream, and the
     * form pass reads the header again from the start, so the stream is reopened between the two
     * passes and closed at the end.
     */
    public void getTotle(boolean isb64)
    {
        FileInputStream input = null;
        try {
            input = IcbcUtils.createInputStream(constructedPath);
            getFormFiles(input, isb64);
            input = (FileInputStream)IcbcUtils.reopen(input, constructedPath);
            getFormItems(input);
        } catch (Throwable e)
        {
            System.out.println("NETSIGNAGENT WARNING THIS IS NOT A WELL FORMED PACKAGE");
        }finally{
            IcbcUtils.closeQuiet(input);
        }
    }

    public String GetUsrID()
    {
        try {
            if (this.genCert != null)
                return this.genCert.getSubject();
            if (this.result == null) {
                return null;
            }
            return this.result.getStringResult("Sign_Subject");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes the next file's content to out and returns its name, or an empty array once the
     * cursor is exhausted. Byte[] values are written directly, and path values are streamed from
     * their temp file. Write errors are ignored, but the cursor still advances.
     */
    public byte[] getFileInfo(OutputStream out)
    {
        if ((this.totalFileLen == 0) || (this.fileCounter >= this.totalFileLen)) {
            return new byte[0];
        }

        // Hashtable offers no index, so the enumeration is walked past fileCounter keys. This
        // relies on the key order staying the same between calls, which holds while the table is
        // unchanged.
        Enumeration tmpEnu = this.fileItems.keys();
        for(int k = 0 ; k < this.fileCounter ; k++)
        {
            tmpEnu.nextElement();
        }
        byte[] fileName = (byte[])tmpEnu.nextElement();
        Object value = fileItems.get(fileName);
        String path = value instanceof String ? (String)value : null;
        InputStream fis = null;
        try {
            if (path == null) {
                out.write((byte[])value);
            } else {
                fis = IcbcUtils.createInputStream(path);
                IcbcUtils.input2Output(fis,out);
            }
        } catch (Exception e) {
        }finally{
            IcbcUtils.closeQuiet(fis);
        }
        this.fileCounter += 1;
        return fileName;
    }

    /**
     * Returns {name, content} for the next file, or a zero-length array once all have been
     * returned; path values are read fully into memory.
     */
    private byte[][] NSGetFileInfo()
    {
        byte[][] fileInfo = new byte[2][];

        if ((this.totalFileLen == 0) || (this.fileCounter >= this.totalFileLen)) {
            return new byte[0][];
        }
        Enumeration tmpEnu = this.fileItems.keys();

        for(int k = 0 ; k < this.fileCounter ; k++)
        {
            tmpEnu.nextElement();
        }

        fileInfo[0] = (byte[])tmpEnu.nextElement();
        Object value = fileItems.get(fileInfo[0]);
        fileInfo[1] = value instanceof String ? readFileBytes((String)value) : (byte[])value;
        this.fileCounter += 1;
        return fileInfo;
    }

    /**
     * Reads a temp file into memory; any failure yields an empty array rather than an exception.
     */
    private static byte[] readFileBytes(String path)
    {
        InputStream fis = null;
        try {
            fis = IcbcUtils.createInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IcbcUtils.input2Output(fis, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        } finally {
            IcbcUtils.closeQuiet(fis);
        }
    }

    /**
     * The check is written as len > data.length - pos so it cannot overflow. With pos 10 and len
     * Integer.MAX_VALUE, pos + len would wrap negative and pass, while the subtraction rejects it.
     */
    private static void checkRange(byte[] data, int pos, int len)
    {
        if (len < 0 || pos < 0 || len > data.length - pos) {
            throw new IllegalArgumentException("invalid length field");
        }
    }

    /**
     * Returns the next form item and advances the cursor, or returns an empty array once all items
     * have been returned.
     */
    private byte[] NSGetFormItem()
    {
        if ((this.totalFormLen == 0) || (this.formCounter >= this.totalFormLen)) {
            return new byte[0];
        }
        return this.formItems[(this.formCounter++)];
    }

    /**
     * Unpacks the package and parses its contents, returning null on any exception. A non-empty
     * plainText is parsed in memory; otherwise plainPath is streamed and the constructed text is
     * written to a fresh temp file. Either way, non-empty constructed bytes are parsed in memory,
     * and otherwise the constructedPath file is parsed, with Base64 decoding of file contents in
     * both cases.
     */
    public PackageOfAdvancedKey unpackAdvancedKey2G(){
        try{
            // an even data type marks an SM2 package
            boolean isSm2 = this.dataType % 2 == 0;
            PackageOfAdvancedKey pak;
            if(plainText != null && plainText.length > 0){
                if(isSm2){
                    pak = PackageOfAdvancedKey.parseSM22G(plainText);
                } else{
                    pak = PackageOfAdvancedKey.parse2G(plainText);
                }
            } else{
                try {
                    inPlain = IcbcUtils.createInputStream(this.plainPath);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Reserved before parsing so the stream parser has a target; close deletes it.
                constructedPath = IcbcUtils.makeRandomPath("construct");
                if(isSm2){
                    pak = PackageOfAdvancedKey.parseSM22G(inPlain,constructedPath);
                } else{
                    pak = PackageOfAdvancedKey.parse2G(inPlain,constructedPath);
                }
                IcbcUtils.closeQuiet(inPlain);
            }
            byte[] constructedBytes = pak.getConstructedText();
            if(constructedBytes != null && constructedBytes.length > 0){
                getTotle(constructedBytes,true);
            } else{
                getTotle(true);
            }
            return pak;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Closes the package stream and deletes the path-valued temp files, plainPath itself and
     * constructedPath. Call it only when the file contents are no longer needed, because the
     * stored paths stop pointing at files.
     */
    public void close(){
        if(inPlain != null){
            try {
                inPlain.close();
            } catch (IOException e) {
            }
        }
        if(this.fileItems != null){
            // Only path values, as produced by the stream parsers, are deleted; in-memory parsing
            // stores byte[] values here.
            Enumeration v = this.fileItems.elements();
            while(v.hasMoreElements()){
                Object value = v.nextElement();
                if (value instanceof String) {
                    IcbcUtils.deleteFile((String)value);
                }
            }
        }
        IcbcUtils.deleteFile(plainPath);
        IcbcUtils.deleteFile(constructedPath);
    }
}
