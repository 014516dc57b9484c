package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lenovo.lsf.account.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

/** How the sign-in SDK reads the server's answers and names its errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private static StringReader xml(String s) {
		return new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s);
	}

	@Test
	public void ticketAnswersGiveValueTtlAndOwner() {
		assertEquals("TGT-1:3600:77:amy@example.com", PsXmlDataToolkit.parseTgtData(xml(
				"<IdentityInfo><TicketInfo><Value>TGT-1</Value><TTL>3600</TTL><Userid>77</Userid><Username>amy@example.com</Username></TicketInfo></IdentityInfo>")));
		// no user name: the primary name stands in
		assertEquals("TGT-1:3600:77:13800000000", PsXmlDataToolkit.parseTgtData(xml(
				"<r><TicketInfo><Value>TGT-1</Value><TTL>3600</TTL><Userid>77</Userid><PrimaryName>13800000000</PrimaryName></TicketInfo></r>")));
		assertNull(PsXmlDataToolkit.parseTgtData(xml("<r><TicketInfo><Value>TGT-1</Value><TTL>3600</TTL></TicketInfo></r>")));

		assertEquals("ST-9:600:null", PsXmlDataToolkit.parseSTData(xml(
				"<r><TicketInfo><Name>lpsst</Name><Value>ST-9</Value><TTL>600</TTL></TicketInfo></r>")));
		// a renewed TGT may come with the ticket
		assertEquals("ST-9:600:TGT-2:7200", PsXmlDataToolkit.parseSTData(xml(
				"<r><TicketInfo><Name>lpsst</Name><Value>ST-9</Value><TTL>600</TTL></TicketInfo>"
						+ "<TicketInfo><Name>lpstgt</Name><Value>TGT-2</Value><TTL>7200</TTL></TicketInfo></r>")));
		assertEquals("USS-0200", PsXmlDataToolkit.parseSTData(xml("<r><TicketInfo><Name>other</Name><Value>x</Value><TTL>1</TTL></TicketInfo></r>")));
	}

	@Test
	public void faultsAndUserInfoAreRead() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("USS-0101", PsXmlDataToolkit.parseFault(c, xml("<Error><Code>USS-0101</Code></Error>")));
		assertEquals("USS-0701#http://grant.example/p", PsXmlDataToolkit.parseFault(c, xml("<Error><Code>USS-0701</Code><url>http://grant.example/p</url></Error>")));
		assertNull(PsXmlDataToolkit.parseFault(c, xml("<Error/>")));

		UserInfo info = PsXmlDataToolkit.parseUserInfo("{\"IdentityInfo\":{\"AccountID\":\"77\",\"Username\":\"amy@example.com\",\"DeviceID\":\"d\","
				+ "\"verified\":\"1\",\"Location\":\"CN\",\"Alias\":[{\"AliasName\":\"13800000000\",\"AliasVerified\":\"1\"}]}}");
		assertEquals("77", info.getUserId());
		assertTrue(info.isVerified());
		assertEquals("CN", info.getLocation());
		assertEquals("13800000000", info.getBindAccount().getBindName());
		assertFalse(PsXmlDataToolkit.parseUserInfo("{\"IdentityInfo\":{\"AccountID\":\"77\",\"Username\":\"u\",\"DeviceID\":\"d\",\"verified\":\"0\"}}").isVerified());
	}

	@Test
	public void errorCodesNameTheirMessages() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(c.getString(AccountTestSupport.string(c, "psauthen_error4")), PsErrorInfo.getErrorString(c, "101"));
		assertEquals(c.getString(AccountTestSupport.string(c, "psauthen_error3")), PsErrorInfo.getErrorString(c, "103"));
		assertEquals(c.getString(AccountTestSupport.string(c, "tgt_error")), PsErrorInfo.getErrorString(c, "120"));
		assertEquals(c.getString(AccountTestSupport.string(c, "psauthen_error2")), PsErrorInfo.getErrorString(c, "202"));
		assertEquals(c.getString(AccountTestSupport.string(c, "psauthen_error8")), PsErrorInfo.getErrorString(c, "555"));

		assertTrue(ToolUtil.checkUserName("amy@example.com"));
		assertTrue(ToolUtil.checkUserName("13800000000"));
		assertFalse(ToolUtil.checkUserName("amy"));
		assertFalse(ToolUtil.checkUserName(null));
	}
}
