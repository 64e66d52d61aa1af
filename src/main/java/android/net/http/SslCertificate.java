/*
 * Declares a certificate API: constructors from an X509Certificate or from issued-to and issued-by
 * names with validity bounds given as Strings or Dates, Bundle save and restore, date getters and
 * name getters. Every constructor and method body only throws RuntimeException("Stub!"), so no
 * call returns a value or creates a usable instance.
 */
package android.net.http;

import android.os.Bundle;

import java.security.cert.X509Certificate;
import java.util.Date;

public class SslCertificate {

    /**
     * Inner class, so each instance needs an enclosing SslCertificate; it is built from one string.
     */
    public class DName {
        /**
         * Like the constructor, each getter below throws, so no part of a DName can be read.
         */
        public DName(String dName){
            throw new RuntimeException("Stub!");
        }
        public String getDName(){
            throw new RuntimeException("Stub!");
        }
        public String getCName(){
            throw new RuntimeException("Stub!");
        }
        public String getOName(){
            throw new RuntimeException("Stub!");
        }

        public String getUName(){
            throw new RuntimeException("Stub!");
        }
    }

    public SslCertificate(X509Certificate x509certificate){
        throw new RuntimeException("Stub!");
    }

    /**
     * This deprecated overload takes the validity bounds as Strings, while the second deprecated
     * overload takes them as Dates; both throw.
     */
    @Deprecated

    public SslCertificate(String issuedTo, String issuedBy, String validNotBefore, String validNotAfter){
        throw new RuntimeException("Stub!");
    }

    /**
     * Static pair: saveState returns a Bundle and restoreState turns one back into a certificate.
     */
    public static Bundle saveState(SslCertificate certificate){
        throw new RuntimeException("Stub!");
    }

    public static SslCertificate restoreState(Bundle bundle){
        throw new RuntimeException("Stub!");
    }

    @Deprecated

    public SslCertificate(String issuedTo, String issuedBy, Date validNotBefore,  Date validNotAfter){
        throw new RuntimeException("Stub!");
    }

    public Date getValidNotBeforeDate(){
        throw new RuntimeException("Stub!");
    }

    /**
     * This deprecated getter returns a String and is named in parallel to getValidNotBeforeDate,
     * which returns a Date.
     */
    @Deprecated

    public String getValidNotBefore(){
        throw new RuntimeException("Stub!");
    }

    public Date getValidNotAfterDate(){
        throw new RuntimeException("Stub!");
    }

    @Deprecated

    public String getValidNotAfter(){
        throw new RuntimeException("Stub!");
    }

    /**
     * getIssuedTo() and getIssuedBy() both return the inner type DName.
     */
    public DName getIssuedTo(){
        throw new RuntimeException("Stub!");
    }

    public DName getIssuedBy(){
        throw new RuntimeException("Stub!");
    }

    /**
     * Because this overrides Object.toString, string concatenation or logging of an instance also
     * ends in this RuntimeException.
     */
    @Override
    public String toString(){
        throw new RuntimeException("Stub!");
    }

}
