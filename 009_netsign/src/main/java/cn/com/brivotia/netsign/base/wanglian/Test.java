/*
 * Runs one-off checks of RSA, SM2, AES and SM4 operations against fixed keys and a to-be-signed
 * payload, logging each intermediate value in hex through ConsoleLogger. The static initializer
 * runs first on class load. It sets the logger format, turns hex strings into the SM2 values d, x
 * and y, builds the RSA key pair by walking DER segments, derives the SM4 and AES keys, reads tbs
 * from a fixed file path and sets two global flags. The private test methods only read these
 * shared static fields. The one exception is tbc2: RSAEnc and SM2Enc repoint it to tbc1, which
 * changes what aesEnc and sm4Enc encrypt afterwards. main registers InfosecProvider before running
 * a test, because RSASign looks up the "INFOSEC" provider by name.
 */
package cn.com.brivotia.netsign.base.wanglian;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.encryption.SM4;
import cn.com.brivotia.oscca.sm2.SM2;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Test {
	
	/**
	 * d is later passed as the private value to SM2.signHash and SDFJNI.sm2Decrypt, while x and y
	 * are joined as the public key; the static block replaces d and x, so only y keeps this
	 * 32-byte array.
	 */
	private static byte[] d = new byte[32];
	private static byte[] x = new byte[32];
	private static byte[] y = new byte[32];
	
	/**
	 * These stay null if their DER parsing in the static block throws, since the exception is only
	 * printed; any test using them then fails with NullPointerException.
	 */
	private static RSAPrivateKey rsaPrik = null;
	private static RSAPublicKey rsaPubk = null;
	private static byte[] sm4Key = null;
	private static SecretKey aeskey = null;
	private static byte[] tbs = null;
	private static byte[] tbs2 = new BigInteger("3C726F6F743E0D0A093C4D73674865616465723E0D0A09093C44743E323031362D31322D33305431313A30303A30303C2F44743E0D0A09093C54703E455043432E3130312E3030312E30313C2F54703E0D0A09093C49643E5A323030373933333030303031303C2F49643E0D0A09093C447263743E31313C2F447263743E0D0A09093C5369676E4E623E4E6F313233343536373839303C2F5369676E4E623E0D0A09093C4E637270746E534E3E4E6F323233343536373839303C2F4E637270746E534E3E0D0A09093C4467746C456E766C703ECAFDD7D6D6A4CAE9C3DCCEC43C2F4467746C456E766C703E0D0A093C2F4D73674865616465723E0D0A093C4D7367426F64793E0D0A09093C53676E496E663E0D0A0909093C4163637449643E5A323030373933333030303031303C2F4163637449643E0D0A0909093C7454703E30303C2F7454703E0D0A0909093C7449643E363232323838303130373635313236373C2F7449643E0D0A0909093C53676E4E6D3ED5C5D0A1D3EAB5C4C3DCCEC4D0CECABD3C2F53676E4E6D3E0D0A0909093C494454703E30313C2F494454703E0D0A0909093C49444E6F3E3133303032373139393030393031313130313C2F49444E6F3E0D0A0909093C4D6F623E31333832303938353633383C2F4D6F623E0D0A09093C2F53676E496E663E0D0A09093C496E663E0D0A0909093C437467793E303230323C2F437467793E3E0D0A0909093C727849643E323031363131323230393837363534333231313032303130333C2F727849643E0D0A0909093C72784474546D3E323031362D31312D32325431393A32303A33363C2F72784474546D3E0D0A0909093C74684D73673E3132333435363C2F74684D73673E0D0A09093C2F547278496E663E0D0A09093C496E737467496E663E0D0A0909093C496749643E5A323030373934343030303031303C2F496749643E0D0A0909093C49416363743E323031313036303631323332C3DCCEC4D0CECABD3C2F49416363743E0D0A09093C2F496E737467496E663E0D0A093C2F4D7367426F64793E0D0A3C2F726F6F743E", 16).toByteArray();
	/**
	 * tbc2 is the plaintext for aesEnc and sm4Enc; RSAEnc and SM2Enc make it refer to the same
	 * array as tbc1.
	 */
	private static byte[] tbc1 = "01|12345678910123456789101234567891012".getBytes();
	private static byte[] tbc2 = "01|01234567891012345678910123456789101".getBytes();
	
	static{
		
		// Set before any logBinary call; these static flags shape every hex dump in the JVM,
		// giving one uppercase run with no spaces or line feeds.
		ConsoleLogger.binary_log_in_uppercase = true;
		ConsoleLogger.binary_log_with_linefeed = false;
		ConsoleLogger.binary_log_with_space = false;
		
		String strD = "6FCF0A2794D29755F6A0E3B924B964638CAA69C9BA45654E437CCCBC8AE1B0A2";
		String strX = "677AF1CFC1E107D3A2EA3EA36B3E3CDAC2E8AB8C40453B638C7CBA1832928253";
		String strY = "FAD8AA556254287054BF5B0FD4AE5BB603901CFE20B22F138130EBCB5507E3BB";
		String strK = "01234567890123456789012345678901";
		String strAESKey = "0123456789012345678901234567890101234567890123456789012345678901";
		String strRsaPub = "3082010A0282010100CD0D2EA2CF306F7A6A7B63A11814400FDF610B8A3BECE7218A680BA2CEAD7F86B640D9BB108B8F9E4948E4AAD5F7ECF016AC0E974D7B01E84EC82E96805B05B090512DA5D0F4E27CEF0CB4F5B95F400C9FD2AC7E5DB934784C503DFDAD96FDFF5F8E973AEE6803D3563BB9425F44F4EDD64418F5DCB8DACD6833C7E4DC3DFDB2F02AE02C59FC67C9B5763F5CA7F248D7496B9E3F1806919F76D50A912FBBE7EDB75C9CA8D24552D076E800463CA7F3CF8076513404660E26F24F69B11C0C04D289C8E1CA52E1EE5A7962F298778791599C83972F0880BD571543EA6F8E8BE4B20A0A166D39281AAC6EACAF54156B88F2E418304FF82A605E7419B017D6D04AE10203010001";  
		String strRSAPri = "308204A30201000282010100CD0D2EA2CF306F7A6A7B63A11814400FDF610B8A3BECE7218A680BA2CEAD7F86B640D9BB108B8F9E4948E4AAD5F7ECF016AC0E974D7B01E84EC82E96805B05B090512DA5D0F4E27CEF0CB4F5B95F400C9FD2AC7E5DB934784C503DFDAD96FDFF5F8E973AEE6803D3563BB9425F44F4EDD64418F5DCB8DACD6833C7E4DC3DFDB2F02AE02C59FC67C9B5763F5CA7F248D7496B9E3F1806919F76D50A912FBBE7EDB75C9CA8D24552D076E800463CA7F3CF8076513404660E26F24F69B11C0C04D289C8E1CA52E1EE5A7962F298778791599C83972F0880BD571543EA6F8E8BE4B20A0A166D39281AAC6EACAF54156B88F2E418304FF82A605E7419B017D6D04AE102030100010282010019909802116DDB003AB00E9057A05D5FA7E72C03FC8BABECBE6FA6BFBCCA87234456C52E9C40A2291C699BA4D6FA204ECB57814188EB44A61CD3101D3B27335D90E8A615CDD3079286FAA1171FC39F3329114AE893067E6309DF593DE6FB73C877E149BBE85C61D9B7F47343B1FD616CC3B188212321E2EF081BA898EBD7F368B76C1D40BDA474C5764CDCA57EF342A838B2F0543878D3D7E28A5C049CFCCD69051BDBA3D01F32B7951F1E10F92245383486C0C5C7BB5F4A56FD46C6DB6F6C73F4FD53918523094721E5B9A417867335B01D9EF4ECF262F3AC11BF27D6418234CD978726BDFC964C5836D8F9DC62C76A3FDDDE9620C79B0F17554442B5BFC86F02818100F2E398B41570A443770EE2F3BCF6CC71D4B4A331DAAC9B334E58E0E72C775D0356EB94AE875D257D5D6463180C1FBEEA54CB46E9CBCC4F63E43AD4C20A048840A3428B9DA66EDFA8AAF4620C118899B689687CFA744A8DCA78681C692D6F35AE10DBC49654D53EB08BA571D64C45B9F0B211B767B3C6B503B8E831CAD24B8C0302818100D81EB892E85687AB4E58A5C53F47DCB951564C35A5ABEA1BA57E3A9013668E3B532A8F5FD14CFBF588EA5E4FE137206FD56BA8A407F85BD54136CEC6EDC7EE1747355ACFA2996CC1574E3D86F264D523268D7E9FF6AE27B6F608C5F861E51A8DF20EF5D1321E59A38C7F21F08F813A67AC3A5A4404D11504619B5F9638DCC24B0281807D3087FD91EB6C0F05E79B5C8BB21D3032B5244446F49E4DF47CE4F6E23967AC97F976B9FA352D648F657599E86DD866496C38D1BA64452B34708A46B5091EFD49E8BBB3771C40955BFFF8254648450A0B8ADA97F0A698AC9A20F73BD2DA362DD0ACA587E293C2EB161F212C96457E102C87EB233D4B16F3A333B2AE5A73EBE702818052C7418F136AC1403E1BFA3298D05F9CA3A8D83BDC1F02E65FF6FF5B5BF2F61B86F9503D351FB58A104D249E97F6D377C2592018E3EC9ED009D08256F39096835804F9A979F02615CFE8E9EC1C3FBEDB5DD2E86340CAE7EF4E418202670CA7A522C7D423B27CA97CD93D80B47162E00A018FC02F39611419BF811195AA65F40D028181008D4B963A5B3C64C7FE0BAF5D18EABA992D8CA7F195D9791C670E2B96964E89DD863683AE7E4565F5A42F275E0EC2692C5BDD2521AE3B5324D4FF3C8EAA0E2BEF840E3F9A211419F9BD3CD736CB80829F27978223B6954DE4FD6D60F3EA05325D5E507174C36FC10B9427092B45F428E5CF3CB5ED0015F17BADB25F3A1834CEA7";
		
		BigInteger bi = new BigInteger(strD, 16);
		// toByteArray is minimal two's complement: strD starts with 6F, below 0x80, so d is
		// exactly 32 bytes; strX starts with 67, so x is also 32 bytes.
		d = bi.toByteArray();
		bi = new BigInteger(strX, 16);
		x = bi.toByteArray();
		// strY starts with FA, top bit set, so toByteArray gives 33 bytes with a leading 0x00; the
		// copy below depends on that, and a value below 0x80 would yield 32 bytes and make the
		// copy throw IndexOutOfBoundsException.
		bi = new BigInteger(strY, 16);
		// skip the leading sign byte of the big-endian representation
		System.arraycopy(bi.toByteArray(), 1, y, 0, 32);
		
		// Declared outside both try blocks so the private-key block can reuse the modulus read
		// from the public key; if the first block fails, n stays null and the second block fails
		// at n.toByteArray().
		BigInteger n = null;
		
		try {
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			bi = new BigInteger(strRsaPub, 16);
			// strRsaPub starts with 30, below 0x80, so the BigInteger round trip returns the DER
			// bytes without an extra sign byte.
			DERSegment der = new DERSegment(bi.toByteArray());
			der = der.getInnerDERSegment();
			// The first inner element becomes the modulus; its content begins 00 CD, and that
			// leading zero keeps the signed BigInteger constructor from reading it as negative.
			n = new BigInteger(der.nextDERSegment().getInnerData());
			BigInteger e = new BigInteger(der.nextDERSegment().getInnerData());
			rsaPubk = (RSAPublicKey)keyf.generatePublic(new RSAPublicKeySpec(n, e));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			bi = new BigInteger(strRSAPri, 16);
			DERSegment der = new DERSegment(bi.toByteArray());
			der = der.getInnerDERSegment();
			// The element at index 3 is taken as the private exponent and paired with n from the
			// public-key block, not with a modulus read from this structure, so both keys share
			// one modulus by construction.
			der = der.getDERSegment(3);
			BigInteger e = new BigInteger(der.getInnerData());
			ConsoleLogger.logBinary("modulus", n.toByteArray());
			ConsoleLogger.logBinary("pri exponent", e.toByteArray());
			rsaPrik = (RSAPrivateKey)keyf.generatePrivate(new RSAPrivateKeySpec(n, e));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		bi = new BigInteger(strK, 16);
		// strK's first byte is 0x01, nonzero, so its 32 hex digits give a 16-byte SM4 key; a
		// string starting with 00 would lose that byte and shorten the key.
		sm4Key = bi.toByteArray();
		
		bi = new BigInteger(strAESKey, 16);
		// Same rule: 64 hex digits with first byte 0x01 yield a 32-byte key, so this is an AES-256
		// key.
		aeskey = new SecretKeySpec(bi.toByteArray(), "AES");
		
		try {
			FileInputStream pf = new FileInputStream("D:\\TEMP\\wanglian\\sign-test.xml");
			// tbs is sized from available() and filled by one read; if the file cannot be opened,
			// tbs stays null and every test hashing it fails.
			tbs = new byte[pf.available()];
			pf.read(tbs);

			ConsoleLogger.logBinary("tbs", tbs);
			pf.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		ExtendedConfig.setWangLianGenRandomKey(true);
		
		// This global flag holds for every later SDFJNI call; testDecryptSM2 clears it again just
		// before its own call.
		SDFJNI.bUseCImpl = false;
	}
	
	/**
	 * Builds an AES key through WangLianUtil, wraps it with generatePlainEnv, then encrypts under
	 * rsaPubk with PKCS#1 v1.5. The modulus INTEGER is 257 bytes including its sign byte, so the
	 * key is 256 bytes and the plaintext may be at most 256 - 11 = 245 bytes.
	 */
	private static void RSAEnc() throws Exception {
		System.out.println("============Test RSA Encryption=============");		
		tbc2 = tbc1;
		byte[] plain = WangLianUtil.generateKey("AES");
		ConsoleLogger.logBinary("Plain Text", plain);
		plain = WangLianUtil.generatePlainEnv("AES", plain);
		ConsoleLogger.logBinary("plain in env", plain);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, rsaPubk);
		byte[] enced = c.doFinal(plain);
		ConsoleLogger.logBinary("envelop", enced);
		System.out.println("============================================");
	}
	
	/**
	 * Same flow as RSAEnc but with an SM4 key; the public key passed to sm2Encrypt is x followed
	 * by y, 64 bytes, since both arrays are 32 bytes as traced in the static block.
	 */
	private static void SM2Enc() throws Exception {
		System.out.println("============Test SM2 Encryption=============");
		tbc2 = tbc1;
		byte[] plain = WangLianUtil.generateKey("SM4");
		ConsoleLogger.logBinary("Plain Text", plain);
		plain = WangLianUtil.generatePlainEnv("SM4", plain);
		ConsoleLogger.logBinary("Plain Text in env", plain);
		byte[] enced = SDFJNI.sm2Encrypt(plain, DERUtil.connect(x, y));
		ConsoleLogger.logBinary("envelope", enced);
		System.out.println("============================================");
	}
	
	private static void SM2Sign() throws Exception {
		System.out.println("============Test SM2 signature==============");
		
		ConsoleLogger.logBinary("id", "1234567812345678".getBytes());
		
		// The hash covers the 16-byte ID string, x, y and tbs together, and signHash then signs
		// that hash with d; testVerifySM2 recomputes it the same way.
		byte[] z = OSCCAMessageDigest.SM3Digest("1234567812345678".getBytes(), x, y, tbs);
		ConsoleLogger.logBinary("e", z);
		byte[] sig = SM2.signHash(z, d);
		ConsoleLogger.logBinary("signature", sig);
		System.out.println("============================================");
	}

	/**
	 * The separate SHA256 digest is only logged; Signature hashes tbs itself. Both lookups name
	 * "INFOSEC" and throw NoSuchProviderException unless main has added InfosecProvider first.
	 */
	private static void RSASign() throws Exception {
		System.out.println("============Test RSA signature==============");
		 
		ConsoleLogger.logBinary("tbs", tbs);
		MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
		byte[] dig = md.digest(tbs);
		ConsoleLogger.logBinary("SHA256 Digest", dig);
		Signature sig = Signature.getInstance("SHA256withRSA", "INFOSEC");
		sig.initSign(rsaPrik);
		sig.update(tbs);
		byte[] signed = sig.sign();
		ConsoleLogger.logBinary("signature", signed);
		
		byte[] tmp = null;
		
		// prepend a zero byte so the signature is read as a positive number
		if(signed[0]<0){
			tmp = new byte[signed.length+1];
			tmp[0] = 0;
			System.arraycopy(signed, 0, tmp, 1, signed.length);
		}else{
			tmp = signed;
		}
		
		BigInteger signedbi = new BigInteger(tmp);
		// Raising the signature to e mod n undoes the private operation and exposes the padded
		// block; toByteArray drops leading zero bytes, so the logged block starts at 01 rather
		// than 00 01.
		BigInteger dec = signedbi.modPow(rsaPubk.getPublicExponent(), rsaPubk.getModulus());
		ConsoleLogger.logBinary("before sign", dec.toByteArray());
		
		sig = Signature.getInstance("SHA256withRSA", "INFOSEC");
		sig.initVerify(rsaPubk);
		sig.update(tbs);
		// Verifies the same tbs with the public key; this prints true only if rsaPrik and rsaPubk
		// share the modulus as built above.
		System.out.println(sig.verify(signed));
		System.out.println("============================================");
	}
	
	private static void aesEnc() throws Exception {
		System.out.println("=============Test AES encrypt===============");
		
		ConsoleLogger.logBinary("AES key", aeskey.getEncoded());
		ConsoleLogger.logBinary("Plain Text", tbc2);
		// The transformation names no mode or padding, so both come from the provider's defaults.
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, aeskey);
		byte[] ct = c.doFinal(tbc2);
		ConsoleLogger.logBinary("Crypto Text", ct);
		System.out.println("============================================");
	}
	
	private static void sm4Enc() throws Exception {
		System.out.println("=============Test SM4 encrypt===============");
		ConsoleLogger.logBinary("SM4 key", sm4Key);
		ConsoleLogger.logBinary("Plain Text", tbc2);
		byte[] ct = SM4.sm4_ecb_encrypt(tbc2, sm4Key);
		ConsoleLogger.logBinary("Crypto Text", ct);
		System.out.println("============================================");
	}
	
	/**
	 * Runs RSASign only.
	 */
	private static void testSignEnc() throws Exception{
		
		RSASign();
	}
	
	/**
	 * Recovers the padded block of a fixed signature with a raw public-key operation and logs it;
	 * there is no padding check and no true or false result.
	 */
	private static void testVerifyRSA() throws Exception{
		String signed = "40B0C5237729DC2A506D47CFD6A33F95C527DA34037513BDD1727D81FBF9D0C4C92AF9BC7E9B3FD91061634E5980689E68E9444D7B213CFF48FFAA82BDAE0897C0CF158A81B96BA53FCC0B3E7E2534F6083E66D61E4A9972DFE4BD0DC26159E399D9E337C1819906D31D73EA401F21123665EEF25FCFDE691C1B4FB8AB69F06C8CF71FCB2439474DF3A5B684BBD1FFF4CF9D45E50345AE3AC60160FA3B2CEAEE85DF3F9118661F268B506B99DD3B856252E0D9F306613C0FF64DEBA7F5AD373E5861B926D715BDE6FB37BFB1B91F7A9C11A3FE46A7CB7F5FA30634789EF57EED5DF6B0DFC9F977CD5EFD50BF775C3FF2658E2BEEB1532662C225DAEEE61CD16C";
		
		BigInteger bi = new BigInteger(signed, 16);
		BigInteger dec = bi.modPow(rsaPubk.getPublicExponent(), rsaPubk.getModulus());
		ConsoleLogger.logBinary("deced", dec.toByteArray());
	}
	
	/**
	 * Decrypts the fixed ciphertext twice: first with raw modPow to show the whole padded block,
	 * then through Cipher with PKCS#1 padding, which strips it. The hex starts with 41, below
	 * 0x80, so toByteArray adds no sign byte and keeps the ciphertext length.
	 */
	private static void testDecRSA() throws Exception {
		
		String encstr = "4133E4276824C9AA5D5A4A254B55567E244ED8D69D0AADC32FBC851289AFE9E01FC6D35A0243641384CE140251877220E61028033642B11C7197E32B84B6A973BEB05859FF30DCA3FB00B713E63D62A8C9D36B49C33A4770D50496E0733D5ABBD9345FC0B81034D2CE0B70E7D86285F1D7D983A12414C13CF86EB7A8064788D6A9829DF15D1C9F40C67FC5A9E3DAAB0EE6B272CD55A57C03ABC8689CC69A74A0823595A7CCFDA236706C3B31C3E0EE6C1CA5E36C0909CE9CEA6A5D62CB8BD2FE08C2CBE283AA1B0012F401991F37B3B71FCF46EA043AE34172C96B29B208B4FFCDCB725BC881B55A441A53A674E57EFFE50E14574F8B5C1C90F98B211BA9C144";
		
		BigInteger encbi = new BigInteger(encstr, 16);
		BigInteger dec = encbi.modPow(rsaPrik.getPrivateExponent(), rsaPrik.getModulus());
		ConsoleLogger.logBinary("deced", dec.toByteArray());
		
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, rsaPrik);
		byte[] decbs = c.doFinal(encbi.toByteArray());
		ConsoleLogger.logBinary("deced", decbs);
	}
	
	private static void testVerifySM2() throws Exception{
		// The hex starts 30 45, so toByteArray keeps the DER SEQUENCE as is: 2 header bytes plus
		// 0x45 = 69 content bytes, 71 bytes in all.
		String sigStr = "3045022100B8E9833EED56011637EBBA36061DEC70180FE155F20F8B2DE0782FAD96D421A1022008A06EA1FFFCF0BB3A88A73F3EC107BB961E66CCB277D5504400C4E0269A49BB";
		
		BigInteger bi = new BigInteger(sigStr, 16);
		byte[] signature = bi.toByteArray();
		
		byte[] z = OSCCAMessageDigest.SM3Digest("1234567812345678".getBytes(), x, y, tbs);
		ConsoleLogger.logBinary("e", z);
		boolean verify = SM2.verifyHash(z, signature, DERUtil.connect(x, y));
		
		System.out.println(verify);
	}
	
	private static void testVerifyDec() throws Exception{
		testDecRSA();
	}
	
	private static void testDecryptSM2() throws Exception{
		
		// The hex starts 30 81 8C: a SEQUENCE with a long-form length of 0x8C = 140 content bytes,
		// 143 in all, and no sign byte is added.
		String encedStr = "30818C022100A35A0E93264F36359780AE41969250C7BB64D79027B75BA520C3C02394B6C010022019E6A527011418CCE88DC6BB0D6689322CEAC652172F766B9F78627DCC4D27010420E861DA83A16C1AA10CB260FC5C0CCAA7DDCCF9844C7F353B13574A081451A9B404232492CB8320814320B35FD8E866224D7B92ED60F342AC656DADE51F23E87D03903C1108";
		BigInteger bi = new BigInteger(encedStr, 16);
		SDFJNI.bUseCImpl = false;
		byte[] deced = SDFJNI.sm2Decrypt(bi.toByteArray(), d);
		ConsoleLogger.logBinary("deced", deced);
	}

	
	/**
	 * The static initializer has already run when main starts; main adds the provider and runs
	 * only the RSA decryption check.
	 */
	public static void main(String[] args) throws Exception {
		
		Security.addProvider(new InfosecProvider());
		testVerifyDec();
		
	}

}
