package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taldelor.api.bean.TaldelorSex;
import com.taldelor.api.bean.TaldelorTargetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native side hands customer-service targets over as JSON text, read by
 * TaldelorCustomerService.jsonToCustomerService (the creator nested under "creater").
 */
@RunWith(RobolectricTestRunner.class)
public class TaldelorCustomerServiceTest {

	@Test
	public void parsesServiceWithCreatorAndIcons() {
		// The creator sits under the key "creater", the spelling the reader looks for; gender 2
		// reads as TaldelorSex.WOMAN.
		TaldelorCustomerService cs = TaldelorCustomerService.jsonToCustomerService("{\"id\":42,"
				+ "\"nickname\":\"Help\",\"name\":\"cs-7\",\"customerServiceInfo\":\"info\","
				+ "\"icon\":{\"path\":\"/p\",\"path_ex\":\"/px\",\"url\":\"http://i/1\"},"
				+ "\"creater\":{\"nickName\":\"Boss\",\"gender\":2,\"phone\":\"123\",\"email\":\"b@x\","
				+ "\"customerServiceCreaterInfo\":\"ci\",\"icon\":{\"url\":\"http://i/2\"}}}");

		assertEquals(TaldelorTargetType.TALDELOR_CUSTOMER_SERVICE, cs.getType());
		assertEquals(42L, cs.getGroupId());
		assertEquals("Help", cs.getNickname());
		assertEquals("cs-7", cs.getCSId());
		assertEquals("info", cs.GetCSInfo());
		assertEquals("/p", cs.getIcon().getPath());
		assertEquals("/px", cs.getIcon().getPathEx());
		assertEquals("http://i/1", cs.getIcon().getUrl());

		TaldelorCustomerServiceCreater creater = cs.GetTaldelorCustomerServiceCreater();
		assertEquals("Boss", creater.getNickname());
		assertEquals(TaldelorSex.WOMAN, creater.getGender());
		assertEquals("123", creater.getPhone(null));
		assertEquals("b@x", creater.getEmail());
		assertEquals("ci", creater.getCustomerServiceCreaterInfo());
		assertEquals("http://i/2", creater.getIcon().getUrl());
	}

	@Test
	public void missingPartsGiveEmptyIconAndNoCreatorAndBadJsonGivesNull() {
		// Only "name" is given: the missing id reads as 0, the icon is still built, and with no
		// "creater" object there is no creator.
		TaldelorCustomerService cs = TaldelorCustomerService.jsonToCustomerService("{\"name\":\"cs-1\"}");
		assertEquals(0L, cs.getGroupId());
		assertNotNull(cs.getIcon());
		assertNull(cs.GetTaldelorCustomerServiceCreater());

		// Text that does not parse gives null rather than an exception, for both readers.
		assertNull(TaldelorCustomerService.jsonToCustomerService("not json"));
		assertNull(TaldelorCustomerServiceCreater.jsonToCustomerServiceCreater("{"));
	}
}
