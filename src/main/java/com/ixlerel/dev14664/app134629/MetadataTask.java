package com.ixlerel.dev14664.app134629;

import android.os.AsyncTask;

/** A fetch of a track's details off the main thread, which the track info dialog can cancel. */
abstract class MetadataTask<P, R> extends AsyncTask<P, Void, R> {
}
