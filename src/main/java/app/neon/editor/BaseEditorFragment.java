/*
 * Empty Fragment subclass that the sticker and tools fragments extend.
 */
package app.neon.editor;

import androidx.fragment.app.Fragment;

public class BaseEditorFragment extends Fragment {

    public BaseEditorFragment() {
    }
}
