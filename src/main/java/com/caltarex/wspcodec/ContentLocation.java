/*
 * Passes a Content-Location header's text value to the builder unchanged.
 */
package com.caltarex.wspcodec;

class ContentLocation extends Header
{
	ContentLocation(Parameter pp, String name)
	{
		super(pp, name);
	}

	protected void parseValueString(String s) throws IllegalArgumentException
	{
		builder.header("Content-Location", s);
	}
}
