package com.zalrelor.uac.android.api.provider;

import static org.junit.Assert.assertEquals;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account SDK's kept root ticket. */
@RunWith(RobolectricTestRunner.class)
public class LocalComplexProviderTest {

	@Test
	public void ticketKeptWithoutPasswordReadsBack() {
		Provider provider = LocalComplexProvider.get(RuntimeEnvironment.getApplication());
		provider.putRTKT(new RTKTEntity("alice", "", "1001", "rt-1", "pwd", "alice", "", ""));
		assertEquals("rt-1", provider.getRTKT().getRTKT());
	}
}
