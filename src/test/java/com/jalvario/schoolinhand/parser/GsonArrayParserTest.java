/*
 * Checks that GsonArrayParser, given a type token for an ArrayList of AppChild, reads a
 * two-element JSON array into two children with name and gender set.
 */
package com.jalvario.schoolinhand.parser;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.jalvario.schoolinhand.domain.AppChild;

import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;

/** A JSON array into a typed list. */
public class GsonArrayParserTest {

    @Test
    public void parsesAnArrayIntoTypedObjects() throws Exception {
        // The anonymous TypeToken subclass keeps ArrayList<AppChild> at runtime, which Gson needs
        // to build AppChild elements.
        GsonArrayParser<AppChild> parser = new GsonArrayParser<AppChild>(new TypeToken<ArrayList<AppChild>>() {
        });
        // The first argument is null; this call reads only from the reader.
        ArrayList<AppChild> children = parser.parse(null,
                new StringReader("[{\"uuid\":\"c1\",\"name\":\"小明\",\"gender\":1},{\"uuid\":\"c2\",\"name\":\"小红\",\"gender\":0}]"));
        assertEquals(2, children.size());
        assertEquals("小红", children.get(1).getName());
        assertEquals(1, children.get(0).getGender());
    }
}
