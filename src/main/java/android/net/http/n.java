package android.net.http;

import android.os.Bundle;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Compile-only stub built from an X509Certificate or from string or Date fields.
 */
public class n {

    /**
     * Inner class, so each instance needs an enclosing n; it is built from one string.
     */
    public class a {
        public a(String dname){
            throw new RuntimeException("Stub!");
        }
        public String a(){
            throw new RuntimeException("Stub!");
        }
        public String b(){
            throw new RuntimeException("Stub!");
        }
        public String c(){
            throw new RuntimeException("Stub!");
        }

        public String d(){
            throw new RuntimeException("Stub!");
        }
    }

    public n(X509Certificate x509certificate){
        throw new RuntimeException("Stub!");
    }

    @Deprecated

    public n(String issuedTo, String issuedBy, String validFrom, String validTo){
        throw new RuntimeException("Stub!");
    }

    /**
     * Static pair: a(n) returns a Bundle and a(Bundle) returns an n.
     */
    public static Bundle a( n info){
        throw new RuntimeException("Stub!");
    }

    public static n a(Bundle bundle){
        throw new RuntimeException("Stub!");
    }

    /**
     * Deprecated overload taking Date values in place of strings.
     */
    @Deprecated

    public n(String issuedTo, String issuedBy, Date validFrom,  Date validTo){
        throw new RuntimeException("Stub!");
    }

    public Date a(){
        throw new RuntimeException("Stub!");
    }

    @Deprecated

    public String b(){
        throw new RuntimeException("Stub!");
    }

    public Date c(){
        throw new RuntimeException("Stub!");
    }

    @Deprecated

    public String d(){
        throw new RuntimeException("Stub!");
    }

    /**
     * e() and f() both return the inner type a.
     */
    public a e(){
        throw new RuntimeException("Stub!");
    }

    public a f(){
        throw new RuntimeException("Stub!");
    }

    @Override
    public String toString(){
        throw new RuntimeException("Stub!");
    }

}
