/*
 * Sends an SMS through an HTTP gateway and records the gateway's result code and message id on the
 * ConfirmMessage passed in. The two domestic senders POST an XML request built from the message's
 * phone, content and brand name. They then read the XML reply and pull out CodeResult and SMSID
 * through getSMSResponse. The international sender puts the same data in a query string, sends it
 * as an OkHttp GET, and reads both fields from a JSON reply with parseStringValue. Each sender
 * returns 0 only for code "100" and otherwise returns -1, unless an exception escapes a domestic
 * sender. One shared instance is handed out by getInstance.
 */
package com.mitanor.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.log4j.Logger;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class APISendSMS  {
	/**
	 * Created lazily on the first getInstance call and then reused by every caller.
	 */
	private static APISendSMS _instance=null;
	
	private static final Lock createLock_ = new ReentrantLock();
	
	/**
	 * The class logger.
	 */
	protected final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * The outer null check skips the lock once the instance exists. The inner check under the lock
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static APISendSMS getInstance()
			throws IOException {
		if (_instance == null) {
			// Only sync if needed for performance.
			createLock_.lock(); // Prevent a race between two creators.
			try {
				// Check again.
				if (_instance == null)
					_instance = new APISendSMS();
			} finally {
				createLock_.unlock();
			}
		}
		return _instance;
	}
	
	
	/**
	 * 
	 * @param xmlRecords
	 * @return Array(0) : CodeResult
	 * 				Array(1) : SMSID
	 * 				
	 */
	 private String[] getSMSResponse(String xmlRecords) { 
		  
	     // Both slots start empty, so callers still get "" when the reply has no SmsResultModel or
	     // parsing fails part way.
	     String[] result = new String[2];
	     result[0] = "";
	     result[1] = "";
	     try {
	         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	         // Reject DOCTYPE declarations so no external entities get resolved
	         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         InputSource is = new InputSource();
	         is.setCharacterStream(new StringReader(xmlRecords));
	         Document doc = db.parse(is);
	         NodeList nodes = doc.getElementsByTagName("SmsResultModel"); 
	  
	         // Only the first SmsResultModel is read. If CodeResult is absent, item(0) is null and
	         // the lookup throws, which is caught below and leaves both slots "". If only SMSID is
	         // absent, slot 0 keeps its code and slot 1 stays "".
	         if (nodes.getLength() > 0) {
		         Element element = (Element) nodes.item(0);
		         
		         NodeList codeResults=element.getElementsByTagName("CodeResult");
		         Element field = (Element) codeResults.item(0);
		         result[0] = getCharacterDataFromElement(field);
		         
		         NodeList smsIds=element.getElementsByTagName("SMSID");
		         field = (Element) smsIds.item(0);
		         result[1] = getCharacterDataFromElement(field);
		         
	         }	         
	     }
	     catch (Exception ex) {
	    	 logger.error("APISendSMS.getDataFromResponse: " + ex.getMessage(), ex);	    	
	     }
	     return result;
	}


	 /**
	  * Returns the text of the first child only when it is text or CDATA. An empty element, or one
	  * whose first child is another element, yields "?".
	  */
	 private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	} 

	 /**
	  * Replacing & first keeps the & in the entities added afterwards from being escaped again.
	  * For example, "A&B<1" becomes "A&amp;B&lt;1". A null input becomes "null".
	  */
	 private String escapeXml(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	 /**
	  * Percent-encodes as UTF-8 for a query string, so "a b" becomes "a+b". A null input is sent
	  * as "null".
	  */
	 private String encodeQuery(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	 
	 /**
	  * Fails soft: anything that is not a JSON object, or that lacks the member, is logged and
	  * yields "".
	  */
	 public String parseStringValue(String data, String elementName) {
		try {
			JsonParser jsonParser = new JsonParser();
	        JsonElement jsonEle = jsonParser.parse(data);
	        return jsonEle.getAsJsonObject().get(elementName).getAsString();	        
		}
		catch(Exception ex) {
	    	logger.error("APISendSMS.parseStringValue: " + ex.getMessage(), ex);
	    	return "";
	    }		
	 }
	 
	 /**
	  * Send SMS message domestically with the default brand name
	  * @param sms object
	  * @param APIKey 
	  * @param SecretKey
	  * @param UrlKey
	  * @return int 
	  * 	0 : OK 
	  *		-1: error general
	  * @throws IOException
	  */
	public int sendSMSMessageDomesticallyXMLResponse(ConfirmMessage sms, String APIKey, String SecretKey, String UrlKey)
			throws IOException {
		int ret = -1;
		// Stored on the message through setVendors before sending, so getVendors shows this brand
		// even when the send fails.
		String BrandName = "MITANOR" ;
		sms.setVendors(BrandName);
		String phone = sms.getPhoneNumber();
		String message = sms.getMessage();
		try {
			URL obj = new URL(UrlKey);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			String customers = "";
			// Spaces are stripped from the number, so "090 123 4567" is sent as "0901234567".
			customers += "<CUSTOMER>" + "<PHONE>" + escapeXml(phone.replace(" ", "")) + "</PHONE>" + "</CUSTOMER>";
			String requestXml = "<RQST>" + "<APIKEY>" + APIKey + "</APIKEY>" + "<SECRETKEY>" + SecretKey + "</SECRETKEY>"
					+ "<UNICODE>1</UNICODE>" + "<CONTENT>" + escapeXml(message) + "</CONTENT>" + "<BRANDNAME>" + escapeXml(BrandName)
					+ "</BRANDNAME>" + "<SMSTYPE>2</SMSTYPE>" + "<CONTACTS>" + customers + "</CONTACTS>" + "</RQST>";
			String postData = requestXml.trim();

			con.setDoOutput(true);
			con.setRequestMethod("POST");
			// The declared length must equal the bytes written. Both getBytes() and PrintWriter
			// use the platform default charset, so the two counts agree.
			con.setFixedLengthStreamingMode(postData.getBytes().length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(postData);
			// Closing the writer flushes the body. getResponseCode then waits for the gateway's
			// reply.
			out.close();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				try {
					// readLine drops line breaks, so the lines are joined into one string before
					// parsing.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				} finally {
					in.close();
				}
				String[] result = getSMSResponse(response.toString());
				if(result != null && result.length > 0) {
					// Only "100" counts as success. On any other code the message's result code
					// and SMS id keep their earlier values.
					if(!result[0].equals("") && result[0].equals("100")) {
						ret = 0;
						sms.setResultCode(result[0]) ;
						sms.setSmsId(result[1]);
					}
				}
			}
		} catch (MalformedURLException ex) {
			logger.error("APISendSMS.sendSMSMessage: " + ex.getMessage(), ex);
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Send SMS message domestically
	 * @param sms object
	 * @param BrandName
	 * @param APIKey
	 * @param SecretKey
	 * @param UrlKey
	 * @return int 0 : OK -1: error general
	 */
	public int sendSMSMessageDomesticallyXMLResponse(ConfirmMessage sms,String BrandName, String APIKey, String SecretKey, String UrlKey)
			throws IOException {
		int ret = -1;
		// Same request and parsing as the overload above, but the brand name comes from the
		// caller.
		sms.setVendors(BrandName);
		String phone = sms.getPhoneNumber();
		String message = sms.getMessage();
		try {
			URL obj = new URL(UrlKey);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			String customers = "";
			customers += "<CUSTOMER>" + "<PHONE>" + escapeXml(phone.replace(" ", "")) + "</PHONE>" + "</CUSTOMER>";
			String requestXml = "<RQST>" + "<APIKEY>" + APIKey + "</APIKEY>" + "<SECRETKEY>" + SecretKey + "</SECRETKEY>"
					+ "<UNICODE>1</UNICODE>" + "<CONTENT>" + escapeXml(message) + "</CONTENT>" + "<BRANDNAME>" + escapeXml(BrandName)
					+ "</BRANDNAME>" + "<SMSTYPE>2</SMSTYPE>" + "<CONTACTS>" + customers + "</CONTACTS>" + "</RQST>";
			String postData = requestXml.trim();

			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setFixedLengthStreamingMode(postData.getBytes().length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(postData);
			out.close();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				try {
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				} finally {
					in.close();
				}
				String[] result = getSMSResponse(response.toString());
				if(result != null && result.length > 0) {
					if(!result[0].equals("") && result[0].equals("100")) {
						ret = 0;
						sms.setResultCode(result[0]) ;
						sms.setSmsId(result[1]);
					}
				}
			}
		} catch (MalformedURLException ex) {
			logger.error("APISendSMS.sendSMSMessageDomesticallyXMLResponse: " + ex.getMessage(), ex);
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Send SMS message domestically
	 * @param sms object
	 * @param APIKey
	 * @param SecretKey
	 * @param UrlKey
	 * @return int 0 : OK -1: error general
	 */
	public int sendSMSMessageDomesticallyJSonResponse(ConfirmMessage sms, String APIKey, String SecretKey, String UrlKey)
			throws IOException {		
		// Sends with the fixed brand, so the reply is parsed as XML like any domestic send.
		return sendSMSMessageDomesticallyXMLResponse(sms,APIKey,SecretKey,UrlKey);
	}
	
	/**
	 * Send SMS message internationally
	 * @param sms object
	 * @param APIKey
	 * @param SecretKey
	 * @param UrlKey
	 * @return int 0 : OK -1: error general
	 */
	public int sendSMSMessageInternationalJSonResponse(ConfirmMessage sms, String APIKey, String SecretKey, String UrlKey)
			throws IOException {
		int ret = -1;
		try {			
			// Phone, content and brand are encoded; APIKey and SecretKey are appended unchanged.
			// SmsType=2 and IsUnicode=1 mirror the XML request.
			String url = UrlKey + "?Phone=" + encodeQuery(sms.getPhoneNumber()) + "&Content=" + encodeQuery(sms.getMessage()) + "&ApiKey=" + APIKey
					+ "&SecretKey=" + SecretKey + "&SmsType=2&Brandname="+ encodeQuery(sms.getVendors()) + "&IsUnicode=1";
			// For example, confirm id 42 in "live" appends "&RequestId=42". A zero id or any other
			// environment sends no RequestId.
			if (sms.getConfirmId() > 0 && sms.getEnvironmentId().equals("live")) {
				url += "&RequestId=" + sms.getConfirmId();
			}
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();
			Response httpResponse = client.newCall(request).execute();
			// Any status of 200 or above, including error statuses, leads to reading the body. A
			// non-JSON body makes both fields "".
			if(httpResponse.code() >= HttpURLConnection.HTTP_OK) {
				String response = httpResponse.body().string();
				String CodeResult = parseStringValue(response, "CodeResult");
				String SMSID = parseStringValue(response, "SMSID");
				
				// Unlike the domestic senders, the code and id are stored even when the send did
				// not succeed.
				sms.setResultCode(CodeResult);
				sms.setSmsId(SMSID);
				if(CodeResult.equals("100"))
					ret = 0;
			}
		}
		catch(Exception ex) {
			logger.error("APISendSMS.sendSMSMessageInternationalJSonResponse: " + ex.getMessage(), ex);
			ret = -1;
		}
		return ret;
	}

}
