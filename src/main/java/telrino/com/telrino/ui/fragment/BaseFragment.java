package telrino.com.telrino.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import telrino.com.telrino.AppComponent;

public abstract class BaseFragment extends Fragment implements AppComponent {
    public abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their views in initViews, which runs only after super.onCreate completes.
        initViews();
    }
}
