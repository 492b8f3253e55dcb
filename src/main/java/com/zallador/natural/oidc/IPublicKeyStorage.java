/*
 * Contract for storing and retrieving one RSA public key, with storeKey returning success.
 */
package com.zallador.natural.oidc;

import java.security.interfaces.RSAPublicKey;

/**
 * Public key storage
 */
public interface IPublicKeyStorage {

    public boolean storeKey(RSAPublicKey publicKey);

    public RSAPublicKey retrieveKey();

}
