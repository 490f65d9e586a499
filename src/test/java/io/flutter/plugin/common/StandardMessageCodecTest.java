package io.flutter.plugin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StandardMessageCodecTest {
    @Test
    public void roundTripsTheValuesAsFlutterDoes() {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("int", 7);
        map.put("long", 1L << 40);
        map.put("double", 2.5);
        map.put("text", "héllo");
        map.put(3, Arrays.asList("a", null, true));
        byte[] bytes = new byte[300];
        bytes[299] = 9;
        List<Object> message = Arrays.asList(map, bytes, 42);
        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(message);
        // Flutter's layout: list tag 12, size 3, then the map tag 13.
        assertEquals(12, encoded.get(0));
        assertEquals(3, encoded.get(1));
        assertEquals(13, encoded.get(2));
        List<?> decoded = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage((ByteBuffer) encoded.rewind());
        Map<?, ?> m = (Map<?, ?>) decoded.get(0);
        assertEquals(7, m.get("int"));
        assertEquals(1L << 40, m.get("long"));
        assertEquals(2.5, m.get("double"));
        assertEquals("héllo", m.get("text"));
        assertEquals(Arrays.asList("a", null, true), m.get(3));
        assertArrayEquals(bytes, (byte[]) decoded.get(1));
        assertEquals(Integer.valueOf(42), decoded.get(2));
    }
}
