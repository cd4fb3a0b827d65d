package com.solraren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void typeListKeepsTopicBeforeGuessWhicheverComesFirst() {
        List list = new ArrayList();
        assertTrue(JsonParser.parseTypeList("{\"code\":0,\"body\":{\"types\":["
                + "{\"id\":\"2\",\"icon\":\"i2\",\"name\":\"guess\",\"poster\":\"p2\"},"
                + "{\"id\":\"1\",\"icon\":\"i1\",\"name\":\"topic\",\"poster\":\"p1\"}]}}", list));
        assertEquals(2, list.size());
        assertEquals("i1", ((SessionInfo) list.get(0)).getUid());
        assertEquals("p2", ((SessionInfo) list.get(1)).getSecret());
    }
}
