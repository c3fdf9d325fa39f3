// Stand-in for the Facebook SDK's CallbackManager: routes the activity result of a stand-in Facebook
// dialog to the callback registered for its request code. RESULT_OK goes to onSuccess with the
// result read from the returned data; anything else goes to onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    /** Reads a dialog's result from the data its activity returned. */
    public interface ResultReader<T> {
        T read(Intent data);
    }

    public <T> void register(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final ResultReader<T> reader;

        Registration(FacebookCallback<T> callback, ResultReader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            // onError is never called here; in the SDK, a failed result reaches onError.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(reader.read(data == null ? new Intent() : data));
            } else {
                callback.onCancel();
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
