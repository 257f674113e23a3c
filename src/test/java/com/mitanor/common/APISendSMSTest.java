/*
 * Tests APISendSMS against a MockWebServer that serves canned replies. Each test queues a reply,
 * makes one send call, then reads the recorded request to check what was sent. It also checks the
 * return value and the result code and SMS id written back into the ConfirmMessage. start runs
 * before each test and gives it a fresh server and URL; stop shuts the server down afterwards.
 */
package com.mitanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class APISendSMSTest {
	private MockWebServer server;
	private String url;

	@Before
	public void start() throws Exception {
		server = new MockWebServer();
		server.start();
		// The "/sms" path on the server's own port; every send method takes this string as its
		// endpoint argument.
		url = server.url("/sms").toString();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	/**
	 * The environment goes to the ConfirmMessage constructor; the international test uses "live"
	 * where it expects RequestId to be sent.
	 */
	private ConfirmMessage message(String environment) {
		ConfirmMessage sms = new ConfirmMessage(environment);
		// The spaces here are removed in the domestic body, which the first test expects as PHONE
		// 0901234567.
		sms.setPhoneNumber("0901 234 567");
		sms.setMessage("Your code is 1234");
		return sms;
	}

	/**
	 * Builds the XML reply carrying the two values the tests expect to be copied into the message:
	 * CodeResult and SMSID.
	 */
	private static String xmlReply(String code, String smsId) {
		return "<SmsResultModel><CodeResult>" + code + "</CodeResult><SMSID>" + smsId + "</SMSID></SmsResultModel>";
	}

	@Test
	public void domesticDefaultBrandSendsXmlAndFillsResult() throws Exception {
		server.enqueue(new MockResponse().setBody(xmlReply("100", "sms-1")));
		ConfirmMessage sms = message("");
		// The content holds &, < and >, so the body check can see them escaped as &amp;, &lt; and
		// &gt;.
		sms.setMessage("Tom & Jerry <1234>");
		assertEquals(0, APISendSMS.getInstance().sendSMSMessageDomesticallyXMLResponse(sms, "key", "secret", url));

		RecordedRequest request = server.takeRequest();
		String body = request.getBody().readUtf8();
		assertEquals("POST", request.getMethod());
		assertTrue(body, body.contains("<APIKEY>key</APIKEY><SECRETKEY>secret</SECRETKEY>"));
		assertTrue(body, body.contains("<CONTENT>Tom &amp; Jerry &lt;1234&gt;</CONTENT><BRANDNAME>MITANOR</BRANDNAME>"));
		assertTrue(body, body.contains("<CONTACTS><CUSTOMER><PHONE>0901234567</PHONE></CUSTOMER></CONTACTS>"));
		assertEquals("100", sms.getResultCode());
		assertEquals("sms-1", sms.getSmsId());
		// With no brand argument, the vendor becomes MITANOR, the same name sent in BRANDNAME.
		assertEquals("MITANOR", sms.getVendors());

		// The JSON-named domestic call is also given an XML reply, still returns 0 and overwrites
		// the SMS id with sms-2.
		server.enqueue(new MockResponse().setBody(xmlReply("100", "sms-2")));
		assertEquals(0, APISendSMS.getInstance().sendSMSMessageDomesticallyJSonResponse(sms, "key", "secret", url));
		assertEquals("sms-2", sms.getSmsId());
	}

	@Test
	public void domesticCallerBrandGoesIntoBodyAndOtherCodeFails() throws Exception {
		// Code 99 gives -1; the vendor is still set to the caller's brand, but the empty SMSID
		// leaves the SMS id null.
		server.enqueue(new MockResponse().setBody(xmlReply("99", "")));
		ConfirmMessage sms = message("");
		assertEquals(-1, APISendSMS.getInstance().sendSMSMessageDomesticallyXMLResponse(sms, "A&B", "key", "secret", url));

		String body = server.takeRequest().getBody().readUtf8();
		assertTrue(body, body.contains("<BRANDNAME>A&amp;B</BRANDNAME>"));
		assertEquals("A&B", sms.getVendors());
		assertNull(sms.getSmsId());
	}

	@Test
	public void internationalSendsQueryWithRequestIdOnlyWhenLive() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"CodeResult\":\"100\",\"SMSID\":\"int-1\"}"));
		ConfirmMessage sms = message("live");
		sms.setPhoneNumber("+84 901 234 567");
		sms.setMessage("Code #1234 & 1+1=2");
		sms.setVendors("SHOP");
		sms.setConfirmId(42);
		// queryParameter decodes the query, so the checks below show that the plus sign, spaces, #
		// and & arrive unchanged.
		assertEquals(0, APISendSMS.getInstance().sendSMSMessageInternationalJSonResponse(sms, "key", "secret", url));

		HttpUrl sent = server.takeRequest().getRequestUrl();
		assertEquals("+84 901 234 567", sent.queryParameter("Phone"));
		assertEquals("Code #1234 & 1+1=2", sent.queryParameter("Content"));
		assertEquals("key", sent.queryParameter("ApiKey"));
		assertEquals("secret", sent.queryParameter("SecretKey"));
		assertEquals("SHOP", sent.queryParameter("Brandname"));
		assertEquals("42", sent.queryParameter("RequestId"));
		assertEquals("100", sms.getResultCode());
		assertEquals("int-1", sms.getSmsId());

		server.enqueue(new MockResponse().setBody("{\"CodeResult\":\"99\",\"SMSID\":\"\"}"));
		// With the confirm id still 42, leaving "live" drops RequestId; the failed result code is
		// still stored.
		sms.setEnvironmentId("test");
		assertEquals(-1, APISendSMS.getInstance().sendSMSMessageInternationalJSonResponse(sms, "key", "secret", url));
		assertNull(server.takeRequest().getRequestUrl().queryParameter("RequestId"));
		assertEquals("99", sms.getResultCode());
	}

	@Test
	public void parseStringValueReadsFieldOrGivesEmpty() throws Exception {
		APISendSMS api = APISendSMS.getInstance();
		assertEquals("abc", api.parseStringValue("{\"SMSID\":\"abc\",\"CodeResult\":\"100\"}", "SMSID"));
		// Input that is not JSON gives an empty string rather than an exception.
		assertEquals("", api.parseStringValue("not json", "SMSID"));
	}

	@Test
	public void errorsGiveMinusOne() throws Exception {
		APISendSMS api = APISendSMS.getInstance();
		// "no url" cannot be requested, and both calls report this as -1 instead of throwing.
		assertEquals(-1, api.sendSMSMessageDomesticallyXMLResponse(message(""), "key", "secret", "no url"));
		assertEquals(-1, api.sendSMSMessageInternationalJSonResponse(message(""), "key", "secret", "no url"));

		// A 500 status gives -1 even though the body carries code 100.
		server.enqueue(new MockResponse().setResponseCode(500).setBody(xmlReply("100", "sms-3")));
		assertEquals(-1, api.sendSMSMessageDomesticallyXMLResponse(message(""), "key", "secret", url));
	}
}
