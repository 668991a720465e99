/*
 * Maps short text names used in chat to drawable resource IDs, kept in two groups held in static
 * maps. Each map is filled on first use by its init method, called either from getSmileID or from
 * that map's own getter, and is not rebuilt afterwards. getSmileID looks a name up in both groups
 * and returns 0 when neither has it, so callers can tell a known picture from plain text.
 * getSmiles and getMems hand out each group whole, for example to list the choices. All state is
 * static, so every caller in the process shares the same two maps.
 */
package org.zalvario.games.longnards.chat;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.longnards.R;

public class Smile {

	/**
	 * Name-to-resource map for the first group; it stays null until initSmiles runs, and each
	 * accessor triggers that before reading it.
	 */
	private static Map<String,Integer> mapSmiles = null;
	/**
	 * Name-to-resource map for the second group, filled by initMems under the same on-first-use
	 * rule as mapSmiles.
	 */
	private static Map<String,Integer> mapMems = null;
	
    /**
     * Returns the drawable resource ID for a name, or 0 when neither map has it; a null name also
     * gives 0, because HashMap accepts null in containsKey.
     */
    public static int getSmileID(String smileName) {
		if (mapSmiles == null)
			initSmiles();

		if (mapMems == null)
			initMems();

		// 0 is the "not found" result that callers test for.
		int smileResource = 0;
		if (mapSmiles.containsKey(smileName))
			smileResource = mapSmiles.get(smileName);
		// This is checked after mapSmiles, so if a name were present in both maps the entry from
		// mapMems would win.
		if (mapMems.containsKey(smileName))
			smileResource = mapMems.get(smileName);
    	
    	return smileResource;
    }

	/**
	 * Assigns a new map on every call. Keys are matched exactly and case-sensitively, so "LOL"
	 * would not find the "lol" entry.
	 */
	private static void initMems() {
		mapMems = new HashMap<>();
		mapMems.put("alone", R.drawable.mem_alone);
		mapMems.put("cap", R.drawable.mem_cap);
		mapMems.put("daladno", R.drawable.mem_daladno);
		mapMems.put("ewbte", R.drawable.mem_ewbte);
		mapMems.put("facepalm", R.drawable.mem_facepalm);
		mapMems.put("fuuuu", R.drawable.mem_fuuuu);
		mapMems.put("fyeah", R.drawable.mem_fyeah);
		mapMems.put("heart", R.drawable.mem_heart);
		mapMems.put("lol", R.drawable.mem_lol);
		mapMems.put("loool", R.drawable.mem_loool);
		mapMems.put("megusta", R.drawable.mem_megusta);
		mapMems.put("notbad", R.drawable.mem_notbad);
		mapMems.put("okay", R.drawable.mem_okay);
		mapMems.put("slowpoke", R.drawable.mem_slowpoke);
		mapMems.put("tort", R.drawable.mem_tort);
		mapMems.put("trollface", R.drawable.mem_trollface);
		mapMems.put("why", R.drawable.mem_why);
		mapMems.put("wtf", R.drawable.mem_wtf);
		mapMems.put("yao", R.drawable.mem_yao);

		mapMems.put("mm20", R.drawable.mm20);
		mapMems.put("mm21", R.drawable.mm21);
		mapMems.put("mm22", R.drawable.mm22);
		mapMems.put("mm23", R.drawable.mm23);
		mapMems.put("mm25", R.drawable.mm25);
		mapMems.put("mm26", R.drawable.mm26);
		mapMems.put("mm29", R.drawable.mm29);
		mapMems.put("mm31", R.drawable.mm31);
		mapMems.put("aa10", R.drawable.aa10);
		mapMems.put("mm32", R.drawable.mm32);
		mapMems.put("mm33", R.drawable.mm33);
		mapMems.put("mm35", R.drawable.mm35);
		mapMems.put("mm36", R.drawable.mm36);
		mapMems.put("mad", R.drawable.smile_mad);

		mapMems.put("sm31", R.drawable.sm31);
		mapMems.put("sm32", R.drawable.sm32);
		mapMems.put("sm53", R.drawable.sm53);
		mapMems.put("sm38", R.drawable.sm38);
		mapMems.put("sm47", R.drawable.sm47);
		mapMems.put("sm27", R.drawable.sm27);

		mapMems.put("aa1", R.drawable.aa1);
		mapMems.put("aa2", R.drawable.aa2);
		mapMems.put("aa3", R.drawable.aa3);
		mapMems.put("aa4", R.drawable.aa4);
		mapMems.put("aa5", R.drawable.aa5);
		mapMems.put("aa6", R.drawable.aa6);
		mapMems.put("aa7", R.drawable.aa7);
		mapMems.put("aa8", R.drawable.aa8);
		mapMems.put("aa9", R.drawable.aa9);
		mapMems.put("aa11", R.drawable.aa11);
	}

	/**
	 * Keys need not match drawable names: "sm29" here resolves to R.drawable.vine, so callers must
	 * send the key string, not the resource name.
	 */
	private static void initSmiles() {
		mapSmiles = new HashMap<>();
		mapSmiles.put("angry", R.drawable.smile_aangry);
		mapSmiles.put("awesome", R.drawable.smile_awesome);
		mapSmiles.put("crazy", R.drawable.smile_crazy);
		mapSmiles.put("cry", R.drawable.smile_cry);
		mapSmiles.put("glory", R.drawable.smile_glory);
		mapSmiles.put("happy", R.drawable.smile_happy);
		mapSmiles.put("happycry", R.drawable.smile_happycry);
		mapSmiles.put("hmhm", R.drawable.smile_hmhm);
		mapSmiles.put("huh", R.drawable.smile_huh);
		mapSmiles.put("ii", R.drawable.smile_ii);
		mapSmiles.put("kawai", R.drawable.smile_kawai);
		mapSmiles.put("manul", R.drawable.smile_manul);
		mapSmiles.put("mee", R.drawable.smile_mee);
		mapSmiles.put("mhu", R.drawable.smile_mhu);
		mapSmiles.put("nocomments", R.drawable.smile_nocomments);
		mapSmiles.put("omg", R.drawable.smile_omg);
		mapSmiles.put("sad", R.drawable.smile_sad);
		mapSmiles.put("sm96", R.drawable.sm43);
		mapSmiles.put("sm25", R.drawable.sm25);
		mapSmiles.put("sm26", R.drawable.sm26);
		mapSmiles.put("sm98", R.drawable.sm98);
		mapSmiles.put("sm29", R.drawable.vine);
		mapSmiles.put("sm30", R.drawable.sm30);
		mapSmiles.put("sm33", R.drawable.sm33);
		mapSmiles.put("sm34", R.drawable.sm34);
		mapSmiles.put("sm35", R.drawable.sm35);
		mapSmiles.put("sm36", R.drawable.sm36);
		mapSmiles.put("sm99", R.drawable.sm99);
		mapSmiles.put("sm37", R.drawable.sm37);
		mapSmiles.put("sm39", R.drawable.sm39);
		mapSmiles.put("sm40", R.drawable.vine2);
		mapSmiles.put("sm41", R.drawable.sm41);
		mapSmiles.put("sm42", R.drawable.sm42);
		mapSmiles.put("sm43", R.drawable.tree);
		mapSmiles.put("sm97", R.drawable.sm97);
		mapSmiles.put("sm45", R.drawable.sm45);
		mapSmiles.put("sm46", R.drawable.sm46);
		mapSmiles.put("sm48", R.drawable.sm48);
		mapSmiles.put("sm51", R.drawable.sm51);
		mapSmiles.put("sm52", R.drawable.sm52);
		mapSmiles.put("sm54", R.drawable.sm54);
		mapSmiles.put("sm55", R.drawable.sm55);
		mapSmiles.put("sm56", R.drawable.sm56);
		mapSmiles.put("sm57", R.drawable.sleep);
		mapSmiles.put("sm58", R.drawable.tulips);
		mapSmiles.put("sm59", R.drawable.sm57);
		mapSmiles.put("sm60", R.drawable.sm58);
		mapSmiles.put("sm61", R.drawable.sm59);
		mapSmiles.put("sm62", R.drawable.sm60);
		mapSmiles.put("sm63", R.drawable.sm61);

	}

	/**
	 * Returns the same map object that getSmileID reads, not a copy, so changes made through it
	 * alter later lookups.
	 */
	public static Map<String, Integer> getMems() {
		if (mapMems == null)
			initMems();
		return mapMems;
	}

	/**
	 * Like getMems, this hands out the live map that getSmileID reads.
	 */
	public static Map<String, Integer> getSmiles() {
		if (mapSmiles == null)
			initSmiles();
		return  mapSmiles;
	}
}
