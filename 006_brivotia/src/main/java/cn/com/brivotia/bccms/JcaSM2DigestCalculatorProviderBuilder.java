/*
 * Supplies Bouncy Castle with digest calculators that keep every byte written to them and compute
 * the digest with OSCCAMessageDigest.SM3Digest only when getDigest is called. Whatever identifier
 * Bouncy Castle asks for, each calculator reports the fixed identifier algid.
 * BCCMSSignedDataGenerator uses this builder when the digest name contains "SM3".
 */
package cn.com.brivotia.bccms;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class JcaSM2DigestCalculatorProviderBuilder extends JcaDigestCalculatorProviderBuilder{
    
    /**
     * The one identifier reported by every calculator from this builder, regardless of the
     * requested algorithm.
     */
    public static final AlgorithmIdentifier algid = new AlgorithmIdentifier("1.2.156.10197.1.401");
    private JCESM2PublicKey pubk;
    private byte[] pucid;
    public JcaSM2DigestCalculatorProviderBuilder(){
        
    }

    public DigestCalculatorProvider build() throws OperatorCreationException {
        return new DigestCalculatorProvider() {
             // The requested algorithm is ignored. Each get call makes its own stream, so
             // calculators never share data.
             public DigestCalculator get(final AlgorithmIdentifier algorithm) throws OperatorCreationException {
                    final DigestOutputStream stream = new DigestOutputStream();
                    return new DigestCalculator() {
                        public AlgorithmIdentifier getAlgorithmIdentifier() {
                            return algid;
                        }

                        public OutputStream getOutputStream() {
                            return stream;
                        }

                        public byte[] getDigest() {
                            return stream.getDigest();
                        }
                    };
                }
            };
    }
    
    private class DigestOutputStream extends OutputStream{
        private byte[] tbDigest;

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            // The first write allocates exactly len bytes, and each later write reallocates to the
            // combined size. Writes of 3 and then 4 bytes leave a 7-byte buffer.
            if (tbDigest == null){
                tbDigest = new byte[len];
                System.arraycopy( bytes , off , tbDigest , 0 , len );
            }else {
                byte[] tmp = new byte[tbDigest.length + len];
                System.arraycopy( tbDigest , 0 , tmp , 0 , tbDigest.length );
                System.arraycopy( bytes , off , tmp , tbDigest.length , len );
                tbDigest = tmp;
            }
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            // Same growth as the ranged write, applied to the whole array.
            if (tbDigest == null){
                tbDigest = new byte[bytes.length];
                System.arraycopy( bytes , 0 , tbDigest , 0 , bytes.length );
            }else {
                byte[] tmp = new byte[tbDigest.length + bytes.length];
                System.arraycopy( tbDigest , 0 , tmp , 0 , tbDigest.length );
                System.arraycopy( bytes , 0 , tmp , tbDigest.length , bytes.length );
                tbDigest = tmp;
            }
            
        }

        @Override
        public void write(int b) throws IOException {
            // Single-byte writes throw an Error, so only the array forms of write can feed the
            // digest.
            throw new NoSuchMethodError();
            
        }
        
        byte[] getDigest() {
            // The first three arguments are passed as null. The hash covers every byte written so
            // far, and because the buffer is never cleared, a second call hashes the same data
            // again.
            return OSCCAMessageDigest.SM3Digest( null , null , null, tbDigest );
        }
        
    }

}
