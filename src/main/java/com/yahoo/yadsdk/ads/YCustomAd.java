/*
 * Base for ads built from an HTML/script snippet kept in mScript. The snippet is either passed in
 * as is or built from an image URL and a click-through URL. When it is built, the click-through
 * URL is escaped for a single-quoted JavaScript string and the image URL for a double-quoted HTML
 * attribute, so a quote in either cannot end its literal. Subclasses override getAdScript to wrap
 * the snippet, and equals/hashCode add mScript to the superclass comparison.
 */
package com.yahoo.yadsdk.ads;

/**
 * This class encompasses properties/methods that are specific to our Custom Ads...
 */

public abstract class YCustomAd extends YAd
{
	private static final long serialVersionUID = 102L;
	
	protected String mScript;
	
	public YCustomAd(String script) 
	{
		this.mScript = script;
	}
	
	public YCustomAd(String imageUrl, String clickThruUrl)
	{
		// String.valueOf turns a null URL into the text "null" instead of throwing. For example, a
		// click-through URL of a'b becomes mraid.open('a\'b').
		this.mScript = "<script type='text/javascript'>function openUrl(){mraid.open('"+escapeJsString(String.valueOf(clickThruUrl))+"')};</script>" +
				"<div><img src=\""+ escapeHtmlAttribute(String.valueOf(imageUrl)) +"\" onclick='openUrl()' id=\"ad_img\"/></div>";
	}

	private static String escapeJsString(String value)
	{
		// Adds 16 characters of slack because each escaped character grows the output.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// U+2028 and U+2029 count as line terminators in JavaScript, so left raw they
				// would break the string literal.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Example: a"b<c becomes a&quot;b&lt;c, which stays inside the src="..." attribute.
	 */
	private static String escapeHtmlAttribute(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getAdScript()
	{
		return mScript;
	}
	
	@Override
	public String toString() 
		{
			String value = super.toString()+ "Script: " + mScript + "\n";
			return value;
		}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((mScript == null) ? 0 : mScript.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, so two different subclasses holding the same
		// script are never equal.
		if (getClass() != obj.getClass())
			return false;
		YCustomAd other = (YCustomAd) obj;
		// Null-safe comparison: two null scripts count as equal.
		if (mScript == null) 
		{
			if (other.mScript != null)
				return false;
		} 
		else if (!mScript.equals(other.mScript))
			return false;
		return true;
	}	
}
