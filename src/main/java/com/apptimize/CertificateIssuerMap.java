/*
 * A hash map that keeps an X.509 certificate and is pre-filled with one entry, the certificate's
 * issuer distinguished name under a fixed key; other entries can be added through the usual
 * HashMap methods.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

final class CertificateIssuerMap extends HashMap<String, Object>
{
    private static final String issuerKey = decode( "" );

    final X509Certificate cert;

    CertificateIssuerMap( final X509Certificate cert )
    {
        super();
        this.cert = cert;
        // The issuer name is read once, at construction, in the RFC 2253 string form that
        // getName() returns; a null certificate throws here.
        this.put(issuerKey, this.cert.getIssuerX500Principal().getName());
    }    // CertificateIssuerMap

    // strings are stored XOR-encoded
    private static String decode( String encoded )
    {
        // Uses the same five-key positional XOR as the other classes here, with its own keys.
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }
}    // class CertificateIssuerMap
