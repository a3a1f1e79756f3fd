/*
 * Bundles the helpers an Android app's main object relies on: reading and writing files and
 * bundled assets, building paths under a private content directory, DES encryption and decryption,
 * CRC32 checks, random picks, number and time formatting, and grade lookup from points. Every
 * instance wraps one Cappuccino. It supplies the Android context calls and the language code
 * m_lang, which selects keys and subdirectories with index 0 for "ko" and index 1 otherwise.
 * Content comes either from the downloaded directory or from the packaged assets, depending on the
 * static Cappuccino.m_bDownload flag checked at each call. The encrypt and decrypt pairs build a
 * fresh key and cipher per call, so data only decodes when both sides derive the same key.
 */
package com.mivevo.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

public class QtUtil {
    
    /**
     * Name handed to getDir; every path built below hangs off the resulting private directory.
     */
    public String SEAFOOD_DIRECTORY = "seafood";
    /**
     * Index 0 is used when the language is "ko" and index 1 for any other language;
     * getDefaultDirectoryPath picks between them.
     */
    public String[] DEFAULT_DIRECTORY = new String[] { "default", "default_en" };
	/**
	 * Indexed by language the same way as DEFAULT_DIRECTORY and read by the matching path getter
	 * below.
	 */
	public String[] FACEBOOK_DIRECTORY = new String[] { "facebook", "facebook_en" };

    private Cappuccino m_cappuccino;
	/**
	 * Shared by MakeRand and Shuffle, so every random pick from one instance draws on one
	 * sequence.
	 */
	private Random m_rand;

    public QtUtil(Cappuccino cappuccino) {
        // Seeded from the clock, so two instances built in the same millisecond produce identical
        // sequences.
        long lSeed = System.currentTimeMillis();
        m_rand = new Random(lSeed);
        m_cappuccino = cappuccino;
    }

    /**
     * Swaps the two bytes of a 16-bit value and returns it as a non-negative int: 0x1234 gives
     * 0x3412, i.e. 13330; applying it twice gives back the input.
     */
    public int ntohs(char n) {
        char hi = (char) ((n & 0xff00) >> 8);
        char low = (char) (n & 0xff);
        char swapped = (char) ((low & 0xff) << 8 | hi & 0xff);
        int result = (int) swapped;
        return result;
    }
    
    /**
     * Creates or overwrites the file at filePath with the whole array and returns its length. The
     * finally block closes the stream even when the write throws, and the exception still
     * propagates.
     */
    public int writeTextFile(String filePath, byte[] string) throws Exception {
        long t1;
        
        t1 = System.currentTimeMillis();
        BufferedOutputStream f_save = null;
        try {
            f_save = new BufferedOutputStream(new FileOutputStream(filePath));
            f_save.write(string);
        } finally {
            
            if ( f_save != null ) {
                f_save.close();
            }
        }
        return string.length;
    }
    
    /**
     * Sizes the buffer from available() and fills it with one read call, closing the stream in
     * finally; an empty file yields a zero-length array.
     */
    public byte[] readTextFile(String filePath) throws Exception
    {
        long t1;
        
        t1 = System.currentTimeMillis();
        BufferedInputStream f_stream = null;
        byte[] abList;
        try {
            f_stream = new BufferedInputStream(new FileInputStream(filePath), 8192);
            
            int size = f_stream.available();
            abList = new byte[size];
            f_stream.read(abList);
        } finally {
            if ( f_stream != null ) {
                f_stream.close();
            }
        }
        return abList;
    }

    /**
     * Returns a value from nStart to nEnd inclusive: for 3..5 the bound is 5+1-3 = 3, so nextInt
     * yields 0..2 and the result is 3..5. Equal ends return nStart without drawing. When nEnd is
     * below nStart the bound is zero or negative, which nextInt rejects with
     * IllegalArgumentException.
     */
    public int MakeRand(int nStart, int nEnd) {
        if ( nStart != nEnd ) {
            nStart = m_rand.nextInt(nEnd+1 - nStart) + nStart;
        }
        return nStart;
    }
    
    /**
     * Performs nLoop random pair swaps in place rather than one pass over every slot, so some
     * elements can stay where they were. A one-element array never changes. An empty array reaches
     * MakeRand(0, -1), which throws on the first pass if nLoop is above zero.
     */
    public void Shuffle(int[] array, int nLoop) {
        int size = array.length;
        for ( int i = 0; i < nLoop; ++i ) {
            int nPos1 = MakeRand(0, size-1);
            int nPos2 = MakeRand(0, size-1);
            if ( nPos1 != nPos2 ) {
                int nRet = array[nPos1];
                array[nPos1] = array[nPos2];
                array[nPos2] = nRet;
            }
        }
    }
    
    /**
     * Reads a packaged asset, named relative to the assets root, into a buffer sized by
     * available(). On an IOException it logs the trace and returns null, so callers must handle
     * null.
     */
    public byte[] getData(String fileName) {
        AssetManager am = m_cappuccino.getAssets();
        BufferedInputStream f_data = null;
        byte[] data = null;
        try {
            f_data = new BufferedInputStream(am.open(fileName));
            if ( f_data != null ) {
                data = new byte[f_data.available()];
                f_data.read(data);
                f_data.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Unlike readTextFile, this keeps calling read until the array is full, so a short read is
     * simply continued.
     */
    public byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read returns -1 at end of stream, which stops the loop before offset reaches the length.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
    
    /**
     * Both branches apply the same step, ratio - move*0.003; the sign of move only decides which
     * bound is enforced. Ratio 1.0 with move 100 gives 0.7, floored at minRatio; with move -100 it
     * gives 1.3, capped at 2.0. A zero move leaves the ratio unchanged apart from the 2.0 cap.
     */
    public float getRatio(float ratio, float move, float minRatio) {
        if ( move > 0 ) {
            ratio -= (move * 0.003f);
            if ( ratio < minRatio ) {
                ratio = minRatio;
            }
        } else {
            ratio -= (move * 0.003f);
            if ( ratio > 2.f ) {
                ratio = 2.f;
            }
        }
        return ratio;
    }
    
    /**
     * Delegates to Commons Codec, returning the Base64 text as ASCII bytes; base64decoder reverses
     * it.
     */
    public byte[] base64encoder(byte[] bs) {
        return Base64.encodeBase64(bs);
    }

    public byte[] base64decoder(byte[] bs) {
        return Base64.decodeBase64(bs);
    }
    
    /**
     * Returns the line number with every "+82" replaced by "0". It falls back to the Wi-Fi MAC
     * address when the number is null, empty or contains "0000", and to "" if both are null.
     * Failures reading the telephony service are logged and lead into the same fallback.
     */
    public String getTelephone() {
        TelephonyManager tManager = null;
        String phoneNum = null;
        try {
            tManager = (TelephonyManager) m_cappuccino.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNum = tManager.getLine1Number();
            if ( phoneNum != null ) {
                phoneNum = phoneNum.replace("+82", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // telephone is null or 0000 then get mac address
        if ( (phoneNum == null || phoneNum.length() == 0) || phoneNum.contains("0000") ) {
            WifiManager wimanager = (WifiManager) m_cappuccino.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wimanager.getConnectionInfo().getMacAddress();
            phoneNum = macAddress;
            Log.i("shopping", "mac address is " + macAddress);
        }
        if ( phoneNum == null ) {
            phoneNum = "";
        }
        return phoneNum;
    }

    public Key getKey() throws Exception {
        String secretString = "";
        // m_lang selects SECRET_STRING[0] for "ko" and [1] otherwise; the choice then goes through
        // getKey(String) like any other secret.
        if ( m_cappuccino.m_lang.equals("ko") ) {
            secretString = Constants.SECRET_STRING[0];
        } else {
            secretString = Constants.SECRET_STRING[1];
        }
        return getKey(secretString);
    }
    /**
     * Null or empty input falls back to the language-selected secret. DESKeySpec uses the first 8
     * bytes it is given and throws InvalidKeyException when there are fewer, so the secret must
     * reach 8 bytes in the platform default charset.
     */
    public Key getKey(String secretString) throws Exception {
        if ( secretString == null || secretString.length() == 0 ) {
            String secretT = "";
            if ( m_cappuccino.m_lang.equals("ko") ) {
                secretT = Constants.SECRET_STRING[0];
            } else {
                secretT = Constants.SECRET_STRING[1];
            }
            secretString = secretT;
        }
        // Keeps only the last 8 characters, so "abcdefghij" becomes "cdefghij", and longer secrets
        // sharing the same ending produce the same key.
        if ( secretString.length() > 8 ) {
            secretString = secretString.substring(secretString.length() - 8, secretString.length());
        }
        DESKeySpec desKeySpec = new DESKeySpec(secretString.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ENCRYPT_ALGORITHM);
        Key secretKey = keyFactory.generateSecret(desKeySpec);
        
        return secretKey;
    }
    
    /**
     * Static constants, so they are set before getKey reads ENCRYPT_ALGORITHM even though they are
     * declared below it.
     */
    static final private String ENCRYPT_ALGORITHM = "DES";
    /**
     * PKCS5 padding always adds 1 to 8 bytes: 5 input bytes encrypt to 8, and 8 bytes to 16.
     * Decrypting data whose length is not a multiple of 8 makes doFinal throw.
     */
    static final private String TRANS_STRING = "DES/ECB/PKCS5Padding";
    
    /**
     * Turns the text into bytes with the platform default charset and encrypts them with the
     * language-selected key.
     */
    public byte[] encrypt(String text) throws Exception {
        return encrypt(text.getBytes());
    }
    /**
     * Encrypts with a key derived from secretString; null or empty falls back to the language key,
     * matching decrypt(String, byte[]).
     */
    public byte[] encrypt(String secretString, byte[] original) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANS_STRING);
        Key key = getKey(secretString);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] output = cipher.doFinal(original);
        return output;
    }
    public byte[] encrypt(byte[] original) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANS_STRING);
        Key key = getKey();
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] output = cipher.doFinal(original);
        return output;
    }
    
    /**
     * Reverses encrypt(String, byte[]) with the same key derivation. A wrong key usually ends in
     * BadPaddingException from doFinal, and the plaintext bytes become a String in the platform
     * default charset.
     */
    public String decrypt(String secretString, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANS_STRING);
        Key key = getKey(secretString);
        cipher.init(Cipher.DECRYPT_MODE, key);
        
        byte[] output = cipher.doFinal(data);
        
        // byte -> String 으로 형변환
        String outputString = new String(output);
        return outputString;
    }
    
    /**
     * Counterpart of encrypt(byte[]). Both use the key chosen by m_lang, so data encrypted under
     * one language setting will not decrypt after m_lang changes.
     */
    public String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANS_STRING);
        Key key = getKey();
        cipher.init(Cipher.DECRYPT_MODE, key);
        
        byte[] output = cipher.doFinal(data);
        
        String outputString = new String(output);
        return outputString;
    }
    
    /**
     * Returns the checksum as lowercase hex without leading zeros: a value of 0x0000ABCD gives
     * "abcd". Stored checksums compared against it must use the same form.
     */
    public String getCRC32Value(byte[] bytes) {
        Checksum checksum = new CRC32();
        checksum.update(bytes, 0, bytes.length);
        
        return Long.toHexString(checksum.getValue());
    }
    
    public boolean save(String itemPath, String fileName, String data) {
        return save(itemPath, fileName, data.getBytes());
    }
    /**
     * itemPath is joined to fileName with no separator, so it must end in one. mkdir creates only
     * the last directory level and its result is ignored, and an existing file is overwritten. Any
     * exception is logged and reported as false.
     */
    public boolean save(String itemPath, String fileName, byte[] data) {
        boolean ret;
        try {
            File f = new File(itemPath);
            f.mkdir();
            
            File file = new File(itemPath+fileName);
            file.createNewFile();
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    
    /**
     * "###,###" groups digits by three with no decimals: 1234567 gives "1,234,567" and -1234 gives
     * "-1,234"; the separator follows the default locale.
     */
    public String getDecimalFormat(int value) {
        DecimalFormat formatter = new DecimalFormat("###,###");
        String output = formatter.format(value);
        return output;
    }
    public String getDecimalFormat(long value) {
        DecimalFormat formatter = new DecimalFormat("###,###");
        String output = formatter.format(value);
        return output;
    }
    
    
    // packageName 패키지가 설치되어 있는지 확인하기
	public boolean checkInstalledPackage(String packageName){
	    PackageManager packageManager = m_cappuccino.getPackageManager();  
	    boolean installed = false;
	    ApplicationInfo info;
		try {
			// GET_META_DATA only adds metadata to the result. An unknown package throws
			// NameNotFoundException, which is caught so the method returns false.
			info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if ( info != null ) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	/**
	 * Hashes the packaged asset at filePath, not the downloaded copy, and compares
	 * case-sensitively, so crc must be the lowercase unpadded hex that getCRC32Value produces. A
	 * mismatch logs the computed value.
	 */
	public boolean checkCrc(String filePath, String crc) {
		byte[] buf = getData(filePath);
		String crc2 = getCRC32Value(buf);
		if ( crc2.equals(crc) ) {
			return true;
		}
		Log.i("shopping", "filename : " + filePath + ", crc2:" + crc2);
		return false;
	}
	
	/**
	 * Reads from the downloaded assets directory when Cappuccino.m_bDownload is set, otherwise
	 * from the packaged assets with an 8192-byte buffer. A missing or unopenable file yields null
	 * rather than an exception, and the caller owns and must close the returned stream.
	 */
	public InputStream getInputStream(String fileName) {
		InputStream is = null;
		BufferedInputStream f_data = null;
		File file;
		if ( Cappuccino.m_bDownload ) {
			file = new File(getAssetsPath() + fileName);
			if ( file.exists() == false ) {
				Log.i(Cappuccino.TAG, fileName + " not found.");
				return is;
			}
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return is;
			}
		} else {
			AssetManager am = m_cappuccino.getAssets();
			try {
				f_data = new BufferedInputStream(am.open(fileName), 8192);
				is = f_data;
			} catch (Exception e1) {
			}
		}
        return is;
	}
	
	/**
	 * Ends in a slash, so a file name can be appended directly, as getInputStream does.
	 */
	public String getAssetsPath() {
		return getSeafoodDirectoryPath() + "/assets/";
	}
	
	public String getSeafoodDirectoryPath() {
		// Context.getDir creates the directory when it is absent, so this parent exists; the
		// subfolders built from it are not created here.
		File directory = m_cappuccino.getDir(SEAFOOD_DIRECTORY, Context.MODE_PRIVATE);
        String directoryPath = directory.getAbsolutePath();
        return directoryPath;
	}
	
	/**
	 * Returns the language subfolder with a trailing slash, index 0 for "ko" and 1 otherwise,
	 * ready for a file name to be appended.
	 */
	public String getFacebookDirectoryPath() {
		if ( m_cappuccino.m_lang.equals("ko") ) {
			return getSeafoodDirectoryPath() + "/" + FACEBOOK_DIRECTORY[0] + "/";
		} else {
			return getSeafoodDirectoryPath() + "/" + FACEBOOK_DIRECTORY[1] + "/";
		}
	}
	
	/**
	 * Same language choice and trailing slash as the getter above, over DEFAULT_DIRECTORY.
	 */
	public String getDefaultDirectoryPath() {
		if ( m_cappuccino.m_lang.equals("ko") ) {
			return getSeafoodDirectoryPath() + "/" + DEFAULT_DIRECTORY[0] + "/";
		} else {
			return getSeafoodDirectoryPath() + "/" + DEFAULT_DIRECTORY[1] + "/";
		}
	}
	
	/**
	 * Thresholds here must stay in step with getGrade: grade index n matches the icon ending in
	 * 0(n+1). Floor 2 with 650 points falls below 1000 and gives WKMARK03, while any other floor
	 * with 650 also falls below 1000 and gives MARK05.
	 */
	public String getGradeStr(int floor, int specialPoint) {
	    // Grade icon name by points; floor 2 uses the WKMARK icons, other floors the MARK icons
	    if ( floor == 2 ) {
	        if ( specialPoint < 300 ) {
	            return "02DECO_DECO_GRADE_WKMARK01";
	        } else if (specialPoint < 600) {
	            return "02DECO_DECO_GRADE_WKMARK02";
	        } else if (specialPoint < 1000) {
	            return "02DECO_DECO_GRADE_WKMARK03";
	        } else if (specialPoint < 2000) {
	            return "02DECO_DECO_GRADE_WKMARK04";
	        } else if (specialPoint < 3000) {
	            return "02DECO_DECO_GRADE_WKMARK05";
	        } else {
	            return "02DECO_DECO_GRADE_WKMARK06";
	        }
	    } else {
	        if ( specialPoint < 30 ) {
	            return "02DECO_DECO_GRADE_MARK01";
	        } else if (specialPoint < 100) {
	            return "02DECO_DECO_GRADE_MARK02";
	        } else if (specialPoint < 300) {
	            return "02DECO_DECO_GRADE_MARK03";
	        } else if (specialPoint < 500) {
	            return "02DECO_DECO_GRADE_MARK04";
	        } else if (specialPoint < 1000) {
	            return "02DECO_DECO_GRADE_MARK05";
	        } else {
	            return "02DECO_DECO_GRADE_MARK06";
	        }
	    }
	}
	
	/**
	 * Returns 0 to 5 using the same cut-offs as getGradeStr. A value equal to a cut-off moves up,
	 * so floor 2 with exactly 300 gives 1, and negative points give 0.
	 */
	public int getGrade(int floor, int specialPoint) {
	    if ( floor == 2 ) {
	        if ( specialPoint < 300 ) {
	            return 0;
	        } else if (specialPoint < 600) {
	            return 1;
	        } else if (specialPoint < 1000) {
	            return 2;
	        } else if (specialPoint < 2000) {
	            return 3;
	        } else if (specialPoint < 3000) {
	            return 4;
	        } else {
	            return 5;
	        }
	    } else {
	        if ( specialPoint < 30 ) {
	            return 0;
	        } else if (specialPoint < 100) {
	            return 1;
	        } else if (specialPoint < 300) {
	            return 2;
	        } else if (specialPoint < 500) {
	            return 3;
	        } else if (specialPoint < 1000) {
	            return 4;
	        } else {
	            return 5;
	        }
	    }
	}
	
	/**
	 * Uses device local time: hours 7 to 17 count as day, so 6:59 is night, 7:00 is day, and 18:00
	 * onward is night again.
	 */
	public boolean isNight() {
	    Calendar cal = Calendar.getInstance();
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    
	    if ( hour > 6 && hour < 18 ) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Treats diff as seconds and formats it as hhh:mm:ss. For 3725, one hour leaves 125, two
	 * minutes leave 5 seconds, giving "001:02:05".
	 */
	public String getMissionDate(long diff) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		
		if( diff >= 3600 ) {
			hour = (int)(diff/3600);
			diff = diff % 3600;
		}
		
		if( diff >= 60 ) {
			minute = (int)(diff/60);
			diff = diff % 60;
		}
		
		if( diff < 60 ) {
			second = (int)diff;
		}
		
		// Caps the three-digit hour field; from 1000 hours on, the text is pinned at "999:99:99"
		// instead of printing four digits.
		if ( hour > 999 ) {
			hour = 999;
			minute = 99;
			second = 99;
		}
		
		return String.format("%03d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
	}
	
	/**
	 * Only the ASCII space counts; tabs and other whitespace return false, and null input throws.
	 */
	public boolean spaceCheck(String inputStr) {
		for( int i=0; i< inputStr.length();i++ ) {
			if( inputStr.charAt(i)==' ' ) {
				return true;
			}
		}
		return false;
	}
	
	// Object particle chosen by whether the last syllable has a final consonant
	public String getPostPosition(String text) {
		if( text==null||text.length()==0 ) {
			return "";
		}
		// Reads the last char as a single UTF-16 code unit.
		int hanCharCode = (int)text.charAt(text.length()-1);
		
		// Hangul syllables start at 0xAC00, and each initial consonant spans 588 = 21 vowels × 28
		// finals, so the remainder mod 28 is the final-consonant index, with 0 meaning none. '가'
		// (0xAC00) gives 0 and "를"; '각' (0xAC01) gives 1 and "을". Characters outside that block
		// still produce a remainder and so get one of the two particles.
		if((hanCharCode - 0xAC00)%588%28 == 0)
			return "를";
		else
			return "을";
	}
}
