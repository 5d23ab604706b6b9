/*
 * Timing harness that runs ten rounds, each timing two ways of copying the bytes of a generated
 * string. One way appends each byte to a StringBuffer, and the other copies them into a fixed 100
 * KiB array. start stores a label and a time in static fields and stop prints the elapsed
 * milliseconds, so the calls must pair as start then stop. A nonzero Message.flag cuts generation
 * short and ends main before the first timing.
 */
package com.melrinex.test;

public class Test {
	
	static String description;

	static long startTime;

	public static void main(String[] args) {
		// Read once, so later changes to Message.flag during the run are not seen.
		int req = Message.flag;
		try {
			int len=100*1024;
			byte[] uploadBytes = new byte[len];
			StringBuffer sb= new StringBuffer(len);
			StringBuffer sbGen = new StringBuffer(100001);
			int kStart=100000;
			String str="";
			// Appends 100000 times; with a nonzero flag it stops after the first append.
			for (int i=1; i<=kStart;i++) {
				sbGen.append("");
				if (req!=0) break;
			}
			str=sbGen.toString();

			int loopend=10;
			for (int loop=1; loop<=loopend;loop++) {
				System.out.println(decrypt("")+loop);
				start(decrypt(""));
				byte[] newBytes=str.getBytes();
				if (req!=0) return;
				for (int i=0; i<newBytes.length;i++) {
					// StringBuffer.append(byte) resolves to append(int), so each byte adds its
					// decimal digits, not a character, and sb keeps growing over all ten rounds.
					sb.append(newBytes[i]);
				}
				stop();
				start(decrypt(""));
				newBytes=str.getBytes();
				int j=0;
				for (int i=0; i<newBytes.length;i++) {
					// uploadBytes holds 102400 bytes, so an encoded string longer than that throws
					// ArrayIndexOutOfBoundsException, which the catch below reports.
					uploadBytes[j++] = newBytes[i];
				}

				stop();
			}
		} catch (Throwable e) {
			System.out.println(decrypt(""));
			e.printStackTrace();
		}
	}
	
	/**
	 * The label and time are static and shared, so nested or concurrent timings overwrite each
	 * other.
	 */
	public static void start(String desc) {
		description = desc;
		startTime = System.currentTimeMillis();
	}
	
	public static void stop() {
		long endTime = System.currentTimeMillis();
		System.out.println(description + "" + (endTime - startTime) + decrypt(""));
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 36;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
