// Stand-in for an obfuscated Google Play services type that b_2 names; it has no behaviour.
package com.google.android.gms.internal.b;

public interface d {
}
