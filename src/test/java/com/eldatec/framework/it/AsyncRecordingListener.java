package com.eldatec.framework.it;

import com.eldatec.framework.event.AsyncListener;

/** The same, delivered on the multicaster's executor. */
@AsyncListener
public class AsyncRecordingListener extends RecordingListener {
}
