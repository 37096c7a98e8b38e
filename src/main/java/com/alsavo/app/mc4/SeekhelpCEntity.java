package com.alsavo.app.mc4;

/**
 * Callbacks of the publish upload: bytes written so far, and the end of the request.
 */
public class SeekhelpCEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    public interface CompleteListener {
        void complete();
    }
}
