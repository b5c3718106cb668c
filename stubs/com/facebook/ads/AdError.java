/* Stand-in for Facebook Audience Network's AdError (see AdView). */
package com.facebook.ads;

public class AdError {
}
