package com.quatador.mobile.platform.phoenix.core;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Set;

/**
 * This class is used to provide a model that keeps track of all the accounts and refreshes itself when they are changed.
 */

public class AccountModel extends AndroidViewModel {

    public MutableLiveData<Set<IAccount>> accounts;

    public IAuthManager authManager;

    public AccountModel(@NonNull Application application) {
        super(application);
        // Seeded synchronously so that accounts.getValue() is set as soon as the model exists.
        accounts = new MutableLiveData<>();
        authManager = AuthManager.getInstance(application.getApplicationContext());
        accounts.setValue(authManager.getAllAccounts());
    }

    public void refreshModel() {
        // LiveData.setValue must run on the main thread, so refreshModel has the same requirement.
        accounts.setValue(authManager.getAllAccounts());
    }
}
