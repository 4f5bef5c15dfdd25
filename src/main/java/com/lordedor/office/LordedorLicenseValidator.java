package com.lordedor.office;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LordedorLicenseValidator {

	public static boolean checkExpired(String enddate) {
		
		// The end date must be year-month-day separated by hyphens.
		SimpleDateFormat srcSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date ExpirationDate = null;
		
		try
		{
			ExpirationDate = srcSdf.parse(enddate);
		}
		catch(ParseException e)
		{
			
		}
		
		// The parsed end date is midnight at the start of that day, so the license counts as
		// expired from that day on.
		long NowTime = System.currentTimeMillis( );
		java.sql.Date nowDate = new java.sql.Date(NowTime);

		// It returns true if the expiration date has been reached and false if it hasn't.
		if( ExpirationDate.after( nowDate ) )
			return false;
		return true;
		
	}
	
	public static String expiredMessage(String enddate, String dateFormat, String uiname)
	{
		// Parse the expiration date so it can be reformatted with the given date format.
		SimpleDateFormat srcSdf = new SimpleDateFormat("yyyy-MM-dd");
		Date ExpirationDate = null;
		
		try
		{
			ExpirationDate = srcSdf.parse(enddate);
		}
		catch(ParseException e)
		{
			
		}

		// Returns the message that indicates the expired date.
		DateFormat dstSdf = new SimpleDateFormat(dateFormat);
		// uiname is a format pattern whose first %s receives the end date written with dateFormat.
		String strRes = String.format(uiname, dstSdf.format(ExpirationDate));
		return strRes;
	}
}
