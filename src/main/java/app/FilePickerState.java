/*
 * Bundles a Context, four a8.b1_2 values and a FragmentManager, together with a FilePickerStore,
 * into a holder whose references never change after construction.
 */
package app;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public final class FilePickerState {
    public final Context context;
    public final a8.b1_2 cameraLauncher;
    public final a8.b1_2 fileLauncher;
    public final a8.b1_2 filesLauncher;
    public final a8.b1_2 resultRegistry;
    public final FragmentManager fragmentManager;
    public final FilePickerStore store;

    public FilePickerState(Context context, a8.b1_2 cameraLauncher, a8.b1_2 fileLauncher, a8.b1_2 filesLauncher,
            androidx.activity.result.d_2 resultRegistry, FragmentManager fragmentManager) {
        this.context = context;
        this.cameraLauncher = cameraLauncher;
        this.fileLauncher = fileLauncher;
        this.filesLauncher = filesLauncher;
        this.resultRegistry = resultRegistry;
        this.fragmentManager = fragmentManager;
        // The store is built here rather than passed in, so each FilePickerState gets a new store
        // of its own that no other holder shares.
        store = new FilePickerStore();
    }
}
