package obroto.com.picmephotolivetest.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

import obroto.com.picmephotolivetest.HashUtil;

/** The rules of the small helpers that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void pickedUploadTimeParsesToItsMinute() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateFormatter.parseDate("2024-03-05 14:30"));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
    }

    @Test
    public void unreadableUploadTimeFallsBackToNow() {
        long before = System.currentTimeMillis();
        assertTrue(DateFormatter.parseDate("soon").getTime() >= before);
        assertTrue(DateFormatter.parseDate(null).getTime() >= before);
    }

    @Test
    public void payItemsBecomeLabelToPrice() {
        Map prices = PriceMapBuilder.buildPriceMap("{\"base\":99,\"photographer\":\"20.5\"}");
        assertEquals(2, prices.size());
        assertEquals("99", "" + prices.get("base"));
        assertEquals("20.5", "" + prices.get("photographer"));
    }

    @Test
    public void missingOrBrokenPayItemsGiveAnEmptyMap() {
        assertTrue(PriceMapBuilder.buildPriceMap(null).isEmpty());
        assertTrue(PriceMapBuilder.buildPriceMap("").isEmpty());
        assertTrue(PriceMapBuilder.buildPriceMap("base=99").isEmpty());
    }

    @Test
    public void hashIsTheHexSha256SoRoomTokensDiffer() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtil.hash("abc"));
        assertTrue(!HashUtil.hash("seed-1").substring(0, 8).equals(HashUtil.hash("seed-2").substring(0, 8)));
    }
}
