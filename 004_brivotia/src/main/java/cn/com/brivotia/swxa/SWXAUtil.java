/*
 * Builds RSA key pairs through a caller-named security provider by mapping a key label to a
 * numeric slot, and loads a label's X.509 certificate from a ".cer" file parsed with the "INFOSEC"
 * provider. Every failure path logs or prints the error and returns null instead of throwing, so
 * callers must check for null.
 */
package cn.com.brivotia.swxa;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SWXAUtil {
    public static KeyPair getHsmKeyPair(String keyLable, String pro)
    {
      KeyPairGenerator kpg =null;
      try {
        // Both lookup failures leave kpg null, which the check below turns into a null result.
        kpg = KeyPairGenerator.getInstance("RSA", pro);
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (NoSuchProviderException e) {
        e.printStackTrace();
      }
      if (kpg == null) {
        return null;
      }
      int keynum = 0;
      // matches() needs the whole label to fit: three or four letters, then one or two digits.
      Pattern p = Pattern.compile("([a-zA-Z]{3,4})(\\d{1,2}$)");
      Matcher m = p.matcher(keyLable);
      if (m.matches()) {
        // Example: "Sign3" gives 3, then slot 5, so initialize receives 5 << 16 = 327680; "Enc3"
        // gives slot 6. Other letter prefixes, such as "Abcd3", keep the raw number 3.
        keynum = Integer.parseInt(m.group(2));
        String tmpstr = m.group(1);
        // Sign keys use odd slots, Enc keys use even slots
        if ("Sign".equals(tmpstr)) {
          keynum = keynum * 2 - 1;
        } else if ("Enc".equals(tmpstr)) {
          keynum = keynum * 2;
        }
      } else {
        ConsoleLogger.logStringForce("The key lable does not start with Sign or Enc and ends with number");
        return null;
      }
      // the provider takes the key slot shifted left by 16 bits
      kpg.initialize(keynum << 16);
      KeyPair kp = kpg.genKeyPair();
      if (kp == null) {
        ConsoleLogger.logStringForce("Generate keypair failed in genP10inHsm");
        return null;
      }
      return kp;
    }
    public static X509Certificate getCertificate(String keyLable) {
        // An empty base path makes the file path relative to the working directory.
        return getCertificate("", keyLable);
    }

    public static X509Certificate getCertificate(String basePath, String keyLable)
    {
      // basePath is joined without a separator, so it must end with one or be empty.
      String file = basePath + "cert/tokencert/" + keyLable + ".cer";

      CertificateFactory cf = null;
      try {
        cf = CertificateFactory.getInstance("X.509", "INFOSEC");
      } catch (CertificateException e) {
        ConsoleLogger.logException(e);
        e.printStackTrace();
      } catch (NoSuchProviderException e) {
        e.printStackTrace();
      }
      if (cf == null) {
        return null;
      }
      X509Certificate cert = null;

      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
      } catch (FileNotFoundException e1) {
        ConsoleLogger.logException(e1);
        e1.printStackTrace();
        return null;
      }
      try {
        // A parse failure leaves cert null, so null is returned after the stream is closed.
        cert = (X509Certificate)cf.generateCertificate(fis);
      }
      catch (CertificateException e) {
        e.printStackTrace();
      } finally {
        // The stream is closed on both the success and the parse-failure paths.
        try {
          fis.close();
        } catch (IOException e) {
          ConsoleLogger.logException(e);
          e.printStackTrace();
        }
      }
      return cert;
    }
}
