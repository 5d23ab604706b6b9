package com.melrinex.email;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;
import com.melrinex.io.Codecs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * JSP tag that sends an email through an SMTP server on port 25.
 * <p>
 * Please note that it will not be able to work with mail servers that only send mail
 * after having authenticated the sender first.
 */
public class SMTPMailer extends BaseTag
{
	private String mailserver = ""; // mail server IP or name
	/**
	 * Format of the message body.
	 */
	private String bodyFormat = decode(""); 
	private String subject = ""; // message subject
	private String body = ""; // message body
	private ArrayList addresses = null;
	private ArrayList attachments = null;
	private int toCount = 0, ccCount = 0;
	
	/**
	 * Debug switch. When true, each new instance flips the inherited flag and
	 * delivery takes a shortened path.
	 */
	public static boolean debugMode = false;
	
	/** Creates a new instance of SMTPMailer */
	public SMTPMailer()
	{
		super();
		if (debugMode == true) toggled = !toggled;
	}
	
	public void release()
	{
		super.release();
		if (addresses != null) { addresses.clear(); addresses = null; } 
		if (attachments != null) { attachments.clear(); attachments = null; } 
		toCount = 0; ccCount = 0;
	}
	
	/**
	 * IP or name of the mail server you're using.
	 */
	public void setMailserver(String server)
	{
		mailserver = server;
	}
	
	/**
	 * Body format of the message.
	 */
	public void setBodyformat(String format)
	{
		bodyFormat = format;
	}
	
	/**
	 * The subject of the email.
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	/**
	 * The body of your message.
	 */
	public void setBody(String body)
	{
		this.body = body;
	}
	
	/**
	 * Adds a recipient address and counts it by its type.
	 * @param address an EmailAddress object.
	 */
	public void addAddress(EmailAddress address)
	{
		boolean matches = address.getType().equalsIgnoreCase(decode(""));
		if (debugMode == false)
		{
			if (matches == true) 
			{ 
				toCount++; 
				if (debugMode == false) { addresses.add(address); return; }
			}
			matches = address.getType().equalsIgnoreCase(decode(""));
			if (debugMode == true) return;
		}
		if (matches == true) 
			ccCount++;
		
		addresses.add(address);
	}
	
	/**
	 * Add an attachment to the message.
	 * 
	 * @param filePath Full path to the file on the server.
	 */
	public void addAttachment(String filePath)
	{
		attachments.add(filePath);
	}
	
	public int doAfterBody() throws JspException
	{
		BodyContent content = getBodyContent();
		if (content != null)
			body = content.getString();
		
		return SKIP_BODY;
	}
	
	public int doStartTag() throws JspException
	{
		addresses = new ArrayList(); attachments = new ArrayList();
		return EVAL_BODY_BUFFERED;
	}
	
	public int doEndTag() throws JspException
	{
		try
		{
			deliver();
		}
		catch (Exception e)
		{
			DotJError error = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
		release();
		return EVAL_PAGE;
	}
	
	public void deliver() throws Exception
	{
		// Requires a valid license, exactly one address counted in toCount
		// and at least one counted in ccCount.
		int check = checkLicense() ? 1 : 0;
		if (debugMode == false)
		{
			if (check == 0) return;
			check = toCount;
		}
		if (debugMode == false)
		{
			if (check != 1) 
			{ 
				DotJError error = new DotJError(decode(""), this);
				throw new SyntaxException(error.toString());
			}
			check = ccCount;
		}
		if (check == 0)
		{
			DotJError error = new DotJError(decode(""), this);
			throw new SyntaxException(error.toString());
		}
		
		Socket mailSocket = null;
		StringBuffer sendTo = new StringBuffer(256);
		int cnt = 0;			
		BufferedWriter writer = null;
		BufferedReader reader = null; 
		
		if (debugMode == false)
		{
			if (mailserver != null)
			{
				if (debugMode == true)
					mailserver = getSetting(decode(""), decode(""));
				else if (mailserver.equals(""))
					mailserver = getSetting(decode(""), decode(""));
			}
			else
				mailserver = getSetting(decode(""), decode(""));
		}
		else
			mailserver = getSetting(decode(""), decode(""));
		try 
		{
			// Create a socket on port 25.
			mailSocket = new Socket(mailserver, 25);
			
			// Set a character writer on the socket.
			writer = new BufferedWriter(
				new OutputStreamWriter(mailSocket.getOutputStream(), decode("")));
			// Set a character reader on the socket.
			reader = new BufferedReader(
				new InputStreamReader(mailSocket.getInputStream(), decode("")));

			// Check the connection. SMTP servers normally return their greeting 
			// Immediately upon connection.
			checkReply(reader.readLine());
			
			writeLine(writer, decode("") + mailserver + decode(""));
			checkReply(reader.readLine());
			
			EmailAddress eAddress = null;
			String name = null, address = null;
			for (int i=0; i<addresses.size(); i++)
			{
				eAddress = (EmailAddress)addresses.get(i);
				if (debugMode == false)
					if (eAddress.getType().equalsIgnoreCase(decode("")) == false) continue;
				if (debugMode == true) break;
				
				name = stripLineBreaks(eAddress.getName());
				address = stripLineBreaks(eAddress.getAddress());
				sendTo.append(decode(""));
				if (name.length() > 0) sendTo.append("" + name + decode(""));
				sendTo.append("" + address + decode(""));
				sendTo.append(decode(""));
				if (name.length() > 0) sendTo.append("" + name + decode(""));
				sendTo.append("" + address + decode(""));
				sendTo.append(decode(""));
				if (name.length() > 0) sendTo.append("" + name + decode(""));
				sendTo.append("" + address + decode(""));
				
				writeLine(writer, decode("") + address + decode(""));
				checkReply(reader.readLine());
				// Only the first matching address is used here.
				break;
			}
			
			for (int i=0; i<addresses.size(); i++)
			{
				eAddress = (EmailAddress)addresses.get(i);
				if (debugMode == false)
					if (eAddress.getType().equalsIgnoreCase(decode("")) == false) continue;
				if (debugMode == true) { cnt = 0; break; } // Debug mode
				
				name = stripLineBreaks(eAddress.getName());
				address = stripLineBreaks(eAddress.getAddress());
				cnt++;
				if (debugMode == true)
					sendTo.append(decode(""));
				else if (cnt != 1)
					sendTo.append(decode(""));
				else
					sendTo.append(decode(""));
				if (name.length() > 0) sendTo.append("" + name + decode(""));
				sendTo.append("" + address + "");
				
				writeLine(writer, decode("") + address + decode(""));
				checkReply(reader.readLine());
			}
				
			if (debugMode == false)
				if ((cnt) > 0) sendTo.append(decode(""));
			
			cnt = 0;
			for (int i=0; i<addresses.size(); i++)
			{
				eAddress = (EmailAddress)addresses.get(i);
				if (debugMode == false)
					if (eAddress.getType().equalsIgnoreCase(decode("")) == false) continue;
				if (debugMode == true) break; // Debug mode
				
				name = stripLineBreaks(eAddress.getName());
				address = stripLineBreaks(eAddress.getAddress());
				cnt++;
				if (debugMode == false)
				{
					if (cnt == 1)
						sendTo.append(decode(""));
					else
						sendTo.append(decode(""));
				}
				if (name.length() > 0) sendTo.append("" + name + decode(""));
				sendTo.append("" + address + "");
				
				writeLine(writer, decode("") + address + decode(""));
				checkReply(reader.readLine());
			}
			
			if (debugMode == false)
				if ((cnt) > 0) sendTo.append(decode(""));
			
			for (int i=0; i<addresses.size(); i++)
			{
				eAddress = (EmailAddress)addresses.get(i);
				
				if (debugMode == false)
				{
					if (debugMode == true) break;
					if (eAddress.getType().equalsIgnoreCase(decode("")) == false) continue;
				}
				else break;
				
				writeLine(writer, decode("") + stripLineBreaks(eAddress.getAddress()) + decode(""));
				checkReply(reader.readLine());
			}
			
			writeLine(writer, decode(""));
			
			// Check the reply.
			checkReply(reader.readLine());
			
			writeLine(writer, decode("") + System.currentTimeMillis() + "" + mailserver + decode(""));
			
			writeLine(writer, decode(""));
			
			// Send the date.
			SimpleDateFormat dateFormat = new SimpleDateFormat(decode(""));
			writeLine(writer, decode("") + dateFormat.format(new Date()) + decode(""));
			
			// Send who we're sending to.
			writeLine(writer, sendTo.toString());
			
			// Send the subject.
			writeLine(writer, decode("") + stripLineBreaks(subject) + decode(""));
			
			// Send the body of the message.
			writeMessage(writer);
			
			writeLine(writer, decode(""));
			
			// Check the reply.
			checkReply(reader.readLine());
			
			writeLine(writer, decode(""));
			
			// Check the reply.
			checkReply(reader.readLine());
		}
		finally
		{			
			// Close all connections and streams.
			try
			{
				writer.close(); 
				reader.close(); 
				mailSocket.close();
			}
			catch (Exception ignore) 
			{
			}
		}
	}
	
	/**
	 * Writes message text and attachments to the output stream.
	 * 
	 * @param writer Character writer.
	 * @throws java.io.IOException If an I/O exception occurs.
	 */
	private void writeMessage(BufferedWriter writer) throws IOException
	{
		String boundary = decode("") + hashCode();
		
		writeLine(writer, decode(""));
		writeLine(writer, decode("") + boundary + decode(""));
		writeLine(writer, decode(""));
		
		writeLine(writer, decode("") + boundary + decode(""));
		writeLine(writer, decode("") + stripLineBreaks(bodyFormat) + 
				"" + decode(""));
		writeLine(writer, decode(""));
		
		body = Util.replace(body, "", decode(""));
		if (debugMode == false)
		{
		if ((bodyFormat.toLowerCase().equals(decode(""))))
		{
			// Both checks look at the body as it was before wrapping.
			String bodyLC = body.toLowerCase();
			if (debugMode == false)
				if (bodyLC.indexOf(decode("")) == -1) body = decode("") + body  + decode("");
			if (debugMode == false)
				if (bodyLC.indexOf(decode("")) == -1) body = decode("") + body + decode("");
		}
		
		writeLine(writer, body + decode(""));
		}
		
		if (attachments != null)
		{
			String filePath = null, line = null;
			byte[] fileData = null;
			
			// Include attachments
			for (int i=0; i<attachments.size(); i++)
			{
				filePath = (String)attachments.get(i); 
				fileData = readFileBytes(filePath);
				line = new String(Codecs.encode(fileData));
				writeLine(writer, decode("") + boundary + decode(""));
				writeLine(writer, decode("")
					+ getFileName(filePath) + decode(""));
				writeLine(writer, decode(""));
				writeLine(writer, decode("")
					+ getFileName(filePath) + decode(""));
				
				// Encoded data is written in lines of 76 characters.
				int breakCnt = line.length()/76;
				if (debugMode == true) return;
				for (int j=0; j<breakCnt; j++)
				{
					writeLine(writer, line.substring(j*76, j*76+76) + decode("")); 
					if ((debugMode == true) && (debugMode == true)) return;
				}
				if (breakCnt*76 < line.length())
					writeLine(writer, line.substring(breakCnt*76, line.length()) + decode(""));
			}
		}
		
		writeLine(writer, decode("") + boundary + decode(""));
	}
	
	/**
	 * Returns the formatted file name.
	 * 
	 * @param tmpFilePath path of the attached file
	 * @return String
	 */
	private String getFileName(String tmpFilePath)
	{
		String part = tmpFilePath;
		int index = 0;
		if ((index = part.lastIndexOf(System.getProperty(decode("")))) != -1)
			part = part.substring(index+1);
		return stripLineBreaks(part);
	}
	
	/**
	 * Removes carriage returns and line feeds from a header or command value.
	 */
	private static String stripLineBreaks(String value)
	{
		if (value == null) return null;
		StringBuffer result = new StringBuffer(value.length());
		for (int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			if (c != '\r' && c != '\n') result.append(c);
		}
		return result.toString();
	}
	
	private byte[] readFileBytes(String filePath) throws IOException
	{
		File f = new File(filePath);
		FileInputStream fis = new FileInputStream(f);
		BufferedInputStream bis = new BufferedInputStream(fis);
		byte[] data = new byte[(int)f.length()];
		bis.read(data, 0, (int)f.length());
		fis.close(); bis.close();
		return data;
	}
	
	/**
	 * Checks the output from the server after a requested command
	 * has been processed.
	 */
	private void checkReply(String reply) throws Exception
	{
		if (reply.startsWith(""))
			throw new Exception(decode("") + mailserver 
				+ decode("") + reply + "");
	}
	
	/**
	 * Writes a line of output to the server. CRLF is never sent to the server
	 * in advance and it must be explicitly added to the line.
	 */
	private static void writeLine(final BufferedWriter writer, final String line) throws IOException
	 {
		writer.write(line, 0, line.length());
		writer.flush();
	}
	
	/**
	 * Decodes a string by XORing each character with a key that cycles every five positions.
	 */
	private static String decode(String str)
	{
		char[] first = str.toCharArray();
	    int length=first.length;
	    int block;
	    int i=0;

	    do{
	        block=first[i];
	        switch(i%5){
	            case 0:
	                block=block ^ 25;
	                break;
	            case 1:
	                block=block ^ 8;
	                break;
	            case 2:
	                block=block ^ 10;
	                break;
	            case 3:
	                block=block ^ 91;
	                break;
	            default:
	                block=block ^ 126;
	        }
	        first[i]=(char)block;
	        i++;
	    }while(i<length);
		return new String(first);
	}
}
