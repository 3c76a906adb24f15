/*
 * Inflates each generated view binding with one shared inflater and checks that the binding fields
 * for views in each layout were filled in. Where a layout's root is itself a named view, it also
 * checks that getRoot() is that same field object. All bindings are checked in one test in
 * sequence, so the first failing assertion hides any later ones.
 */
package com.melbevel.italian.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingInflatesItsLayoutAndBindsItsViews() {
        // The application context is enough here because each binding's inflate(inflater) builds a
        // fresh, parentless view tree, so nothing is shared between the checks.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

        AccountChildTopBinding childTop = AccountChildTopBinding.inflate(inflater);
        assertNotNull(childTop.cancelButton);
        assertNotNull(childTop.subjectTV);
        assertNotNull(AccountNavTitleBoldFirstBinding.inflate(inflater).navTitle2TV);
        assertNotNull(AccountNavTitleRegularFirstBinding.inflate(inflater).navTitle1TV);
        ActivityAboutUsBinding aboutUs = ActivityAboutUsBinding.inflate(inflater);
        // assertSame compares identity, so this fails if the root is a wrapper around
        // rootContainer rather than rootContainer itself.
        assertSame(aboutUs.getRoot(), aboutUs.rootContainer);
        assertNotNull(aboutUs.aboutUsTV);
        ActivityAccountAppearanceBinding appearance = ActivityAccountAppearanceBinding.inflate(inflater);
        assertSame(appearance.getRoot(), appearance.rootView);
        assertNotNull(appearance.radioButtonAppearanceSystemDefault);
        assertNotNull(ActivityAccountDeleteBinding.inflate(inflater).deleteButton);
        assertNotNull(ActivityAccountEmailBinding.inflate(inflater).revealPasswordButton);
        CellTextBoldBinding bold = CellTextBoldBinding.inflate(inflater);
        assertSame(bold.getRoot(), bold.cellTextBoldTV);
        CellTextMediumBinding medium = CellTextMediumBinding.inflate(inflater);
        assertSame(medium.getRoot(), medium.cellTextMediumTV);
        assertNotNull(CellTextDoubleBinding.inflate(inflater).textView1);
        assertNotNull(FragmentArchivedQuestionsBinding.inflate(inflater).recyclerView);
        FragmentImageOptionsBinding imageOptions = FragmentImageOptionsBinding.inflate(inflater);
        assertNotNull(imageOptions.cameraButtonLL);
        assertNotNull(imageOptions.photoLibraryLL);
        FragmentLiveQuestionsBinding live = FragmentLiveQuestionsBinding.inflate(inflater);
        assertNotNull(live.swipeContainer);
        // This view is looked up by id in the inflated tree rather than through a binding field; R
        // is fully qualified because it is not imported here.
        assertNotNull(live.getRoot().findViewById(com.melbevel.italian.R.id.titleTotalTV));
        FragmentMyAccountBinding myAccount = FragmentMyAccountBinding.inflate(inflater);
        assertNotNull(myAccount.textSizeRow);
        assertNotNull(myAccount.logoutView);
    }
}
