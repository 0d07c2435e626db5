/*
 * Writes the 263-byte plaintext file that the signing tests read, with every byte set to 99, which
 * is ASCII 'c'.
 */
package cn.com.brivotia.netsign.agent.test;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DecodeTool {
    private static void generatePlainText() throws Exception{
        byte[] plainText = new byte[263];
        for(int i = 0; i < plainText.length; i++){
            plainText[i] = 99;
        }
        // Overwrites any existing file; the resource/plaintext folder must already exist.
        FileOutputStream out = new FileOutputStream("resource/plaintext/263.txt");
        out.write(plainText);
        out.close();
    }
    
    private static void calcResult() throws Exception{
        FileInputStream in = new FileInputStream("resource/result.txt");
    }
    
    public static void main(String[] args) throws Exception{
        generatePlainText();
        
    }
}
