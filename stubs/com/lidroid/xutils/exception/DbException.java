// Small replacement of xUtils 2.x written for this project: thrown by DbUtils when a database call fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
