/* Stand-in for Facebook Audience Network's Ad (see AdView). */
package com.facebook.ads;

public interface Ad {
}
