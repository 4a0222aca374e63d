/*
 * Turns a JSON array from a response into an ArrayList of elements by handing the reader to Gson
 * with a caller-supplied TypeToken; response headers are ignored.
 */
package com.jalvario.schoolinhand.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class GsonArrayParser<T extends Serializable> extends JsonObjectParser<ArrayList<T>>{
	
	Gson gson = new Gson();
	
	/**
	 * Carries the full generic list type, which erasure would otherwise lose, so Gson can build
	 * elements of T instead of generic maps.
	 */
	TypeToken<ArrayList<T>> type;
	public GsonArrayParser(TypeToken<ArrayList<T>> type) {
		this.type = type;
	}

	@Override
	public void onHeaderParsed(Header[] headers) {
		
	}

	@Override
	public ArrayList<T> jsonParse(JsonReader reader) throws JSONException,
			IOException, ParseException, InternalException {
		return gson.fromJson(reader, type.getType());
	}

}
