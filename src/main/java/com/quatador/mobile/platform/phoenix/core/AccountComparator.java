/*
 * Orders IAccount objects for one of two adapters, chosen by mode. Mode 0 treats the owner as an
 * AccountSwitcherAdapter and puts the account whose user name matches the current account name
 * first. Any other mode treats the owner as an AccountListAdapter, which either sorts purely by
 * name or puts its current account first. After the current-account check, both modes order by
 * user name ignoring case, and a null name sorts before a non-null one.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

/** Compare two accounts by user name, placing the current account first */
public final class AccountComparator implements Comparator {
    /**
     * Held as Object so one comparator can serve either adapter. compare casts it to the type its
     * mode expects, so a mode and owner that don't match throw ClassCastException.
     */
    public final Object owner;

    public final int mode;

    public AccountComparator(RecyclerView.Adapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final int compare(Object p1, Object p2) {

        int mode = this.mode;
        switch (mode) {
            case 0: {

                final AccountSwitcherAdapter adapter = (AccountSwitcherAdapter) owner;

                final IAccount lhs = (IAccount) p1;
                final IAccount rhs = (IAccount) p2;

                final String currentAccountName = adapter.getCurrentAccountName();
                // A case-insensitive match against the current name wins at once. For current name
                // "Ann", the pair ("ann", "Bob") gives -1 before any name ordering.
                if (currentAccountName == null || !currentAccountName.equalsIgnoreCase(lhs.getUserName())) {
                    final String currentAccountName1 = adapter.getCurrentAccountName();
                    if (currentAccountName1 == null || !currentAccountName1.equalsIgnoreCase(rhs.getUserName())) {
                        // Null handling: a null lhs with a non-null rhs returns -1. A non-null lhs
                        // with a null rhs falls through to the final return 1. Two null names
                        // compare equal.
                        if (lhs.getUserName() != null || rhs.getUserName() == null) {
                            if (lhs.getUserName() == null || rhs.getUserName() != null) {
                                if (lhs.getUserName() == null && rhs.getUserName() == null) {
                                    return 0;
                                }

                                // Both names are non-null here. For "bob" vs "Alice",
                                // compareToIgnoreCase gives a positive value, so Alice sorts
                                // first.
                                return lhs.getUserName().compareToIgnoreCase(rhs.getUserName());
                            }

                        } else {
                            return -1;
                        }
                    }

                    return 1;
                }

                return -1;
            }
            default: {
                final AccountListAdapter adapter = (AccountListAdapter) owner;

                final IAccount lhs = (IAccount) p1;
                final IAccount rhs = (IAccount) p2;

                // sortByName skips the current-account check, so the current account lands
                // wherever its name sorts.
                if (adapter.sortByName) {
                    // Sort entire list by name
                    if (lhs.getUserName() != null || rhs.getUserName() == null) {
                        if (lhs.getUserName() == null || rhs.getUserName() != null) {
                            if (lhs.getUserName() == null && rhs.getUserName() == null) {
                                return 0;
                            }

                            return lhs.getUserName().compareToIgnoreCase(rhs.getUserName());
                        }

                    } else {
                        return -1;
                    }

                } else {
                    // If not sorting by name, place the current account first

                    if (adapter.isCurrentAccount(lhs)) {
                        return -1;

                    } else if (adapter.isCurrentAccount(rhs)) {
                        return 1;
                    }

                    if (lhs.getUserName() != null || rhs.getUserName() == null) {
                        if (lhs.getUserName() == null || rhs.getUserName() != null) {
                            if (lhs.getUserName() == null && rhs.getUserName() == null) {
                                return 0;
                            }

                            return lhs.getUserName().compareToIgnoreCase(rhs.getUserName());
                        }

                    } else {
                        return -1;
                    }
                }

                // Reached when lhs has a name and rhs has none, which puts the null-named rhs
                // first.
                return 1;
            }
        }
    }
}
