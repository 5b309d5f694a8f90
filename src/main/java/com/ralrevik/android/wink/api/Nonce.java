/*
 * Produces random numeric strings from a SecureRandom through a lazily created shared instance,
 * and records every value it hands out in a static set so nonceUsed can later tell whether a
 * string was issued here.
 */
package com.ralrevik.android.wink.api;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Nonce {

  public Random mRandom;
  public static Set<String> usedNonces = new HashSet<String>();
  public static Nonce instance = null;
  public Nonce() {
    mRandom = new SecureRandom();
  }

  public static Nonce getInstance() {
    if (instance == null) {
      instance = new Nonce();
    }
    return instance;
  }

  public String getNonce() {
    String toReturn = Integer.toString(Math.abs(mRandom.nextInt()));
    usedNonces.add(toReturn);
    return toReturn;
  }

  public boolean nonceUsed(String nonce) {
    return usedNonces.contains(nonce);
  }

}
