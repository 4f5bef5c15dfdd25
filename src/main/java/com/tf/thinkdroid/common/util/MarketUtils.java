/*
 * Creates and cleans up an optional ad view through reflection, looking its class up by name. Any
 * failure is only printed, so a missing class costs nothing but a null view. The two intent
 * methods forward to IntentUtils.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MarketUtils {

	public static  void cleanupAdView(View adView) {
	
		/*
		 * use reflection to clean up
		 */
		try {
			// If the class or its no-argument cleanup method is missing, the exception is printed
			// and the view is left as it is.
			Class<?> clazz = Class.forName("com.admob.android.ads.AdView");
			
			Method method = clazz.getMethod("cleanup");
			method.invoke(adView);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static View createAdView(Context context) {
		/*
		 * use reflection to create the ad view from Admob
		 */
		
		View adView = null;
		
		try {
			Class<?> clazz = Class.forName("com.admob.android.ads.AdView");
			Class<?>[] paraClasses = {Context.class, AttributeSet.class};
			// The (Context, AttributeSet) constructor is called with a null AttributeSet. Any
			// failure leaves adView null, so callers must handle a null result.
			Object[] paras = {context, null};
			
			Constructor<?> constr = clazz.getConstructor(paraClasses);
			
			adView = (View) constr.newInstance(paras);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return adView;
	}
	
	public static Intent createIntentForLV() {
		return IntentUtils.createForLicenseVerification();
	}
	
	public static Intent createIntentForPurchase() {
		return IntentUtils.createForPurchase();
	}
	
}
