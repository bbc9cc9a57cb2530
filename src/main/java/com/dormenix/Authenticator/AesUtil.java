/*
 * Converts between text and uppercase hex strings of AES ciphertext. encrypt takes the content as
 * UTF-8 and encrypts it in CBC mode with PKCS5 padding, using KEY_VI as the IV and the key
 * string's bytes as the AES key, then hex-encodes the result; decrypt reverses each step.
 * decodeSingleFile reads an encrypted hex text from a stream, decrypts it and writes the plaintext
 * to a file, printing any error rather than throwing it.
 */
package com.dormenix.Authenticator;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	/**
	 * Charset for the plaintext in both directions; the key bytes and the output file use the
	 * platform default instead.
	 */
	public final static String bm = "UTF-8";
	// 构造偏移量  
	public final static byte[] KEY_VI = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08,
	                                    (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08};

	/**
	  * 加密  
	  * @param key 密钥
	  * @param content 明文
	  * @return 十六进制密文
	  */  
	public static String encrypt(String key, String content) throws Exception {  
		// 构造偏移量  
		IvParameterSpec zeroIv = new IvParameterSpec(KEY_VI);  
		// 密钥字节数组  
		SecretKeySpec kspec = new SecretKeySpec(key.getBytes(), "AES");  
		// 转换为AES专用密钥  
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
		// key.getBytes() must give 16, 24 or 32 bytes for AES; otherwise init throws
		// InvalidKeyException, which reaches the caller.
		cipher.init(Cipher.ENCRYPT_MODE, kspec, zeroIv);  
		byte[] encrypted = cipher.doFinal(content.getBytes(bm)); 
		// Padding rounds the ciphertext up to whole 16-byte blocks, so a 5-byte plaintext becomes
		// 16 bytes and 32 hex characters.
		return new String(AesUtil.parseByte2HexStr(encrypted));
	}  
	   
	/**  
	  * decode  
	  * @param key 密钥  
	  * @param content 密文  
	  */  
	public static String decrypt(String key, String content) throws Exception {  
		// content must be hex as produced by encrypt; a wrong key or altered text usually makes
		// doFinal throw BadPaddingException.
		byte[] encrypted2 =  AesUtil.parseHexStr2Byte(content);
		IvParameterSpec zeroIv = new IvParameterSpec(KEY_VI);  
		// 密钥字节数组  
		SecretKeySpec kspec = new SecretKeySpec(key.getBytes(), "AES");  
		// 转换为AES专用密钥  
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");   
		cipher.init(Cipher.DECRYPT_MODE, kspec, zeroIv);  
		byte[] decrypted = cipher.doFinal(encrypted2);  
		return new String(decrypted, bm);  
	}  

	/** 
	 * 将16进制转换为二进制 
	 */  
	public static byte[] parseHexStr2Byte(String hexStr) {  
		// Empty input gives null. With an odd length, integer division drops the last character,
		// so "0A" plus a trailing newline (length 3) yields the single byte 0x0A.
		if (hexStr.length() < 1)  
			return null;  
		byte[] result = new byte[hexStr.length()/2];  
		for (int i = 0;i< hexStr.length()/2; i++) {  
			// Each byte comes from a pair of hex digits; a non-hex character throws
			// NumberFormatException.
			int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);  
			int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);  
			// For "FF": 15*16+15 = 255, which the cast stores as -1.
			result[i] = (byte) (high * 16 + low);  
		}  
		return result;  
	}  


	/** 
	 * 将二进制转换成16进制 
	 */  
	public static String parseByte2HexStr(byte buf[]) {  
		StringBuilder sb = new StringBuilder("");  
		for (int i = 0; i < buf.length; i++) {  
			// Masking with 0xFF maps the signed byte to 0..255, so -1 prints as ff rather than a
			// negative value; one-digit results get a leading zero, so 10 becomes 0A.
			String hex = Integer.toHexString(buf[i] & 0xFF);  
			if (hex.length() == 1) {  
				hex = '0' + hex;  
			}  
			sb.append(hex.toUpperCase());  
		}  
		return sb.toString();  
	}  
	  
	public static void decodeSingleFile(InputStream is, String outputPath, String key){  
		// inputStream2String ends each line with a newline, so a one-line hex file ends in an odd
		// character that parseHexStr2Byte drops; a line break inside the hex makes parsing throw.
		String text = inputStream2String(is);  
		try {  
			String plainText = AesUtil.decrypt(key, text);  
			writeString2File(plainText, outputPath);  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}  

	private static void writeString2File(String s, String file) {  
		try {  
			// Writes the plaintext with the platform default charset and replaces any existing
			// file.
			FileOutputStream fos = new FileOutputStream(file);  
			fos.write(s.getBytes());  
			fos.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}  
	
	
	
	private static String inputStream2String( InputStream in){
	    // Uses a 16 KB buffer; the reader decodes with the platform default charset.
	    BufferedReader ba = new BufferedReader( new InputStreamReader( in ), 16 *1024);
	    StringBuilder sb = new StringBuilder();
	    try {
	        String line = "";
	        while( ( line = ba.readLine()) != null )  sb.append( line +"\n");
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // The stream is closed here even after a read error, and whatever was read so far is
	        // still returned.
	        try {
	            in .close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();

	}
	

}
