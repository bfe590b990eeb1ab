/*
 * A Fragment that only carries the callback slot, which stays null until assigned.
 */
package permission;

import androidx.fragment.app.Fragment;

import app.media.ResultCallback;

/**
 * The picker fragment that asks for permissions; resultCallback receives the answer.
 */
public class FileCleaner extends Fragment {
    public ResultCallback resultCallback;
}
