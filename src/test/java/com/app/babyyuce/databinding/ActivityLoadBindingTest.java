/*
 * Inflates the load layout's binding against the Robolectric application and checks that its
 * imageView already holds a drawable set by the layout.
 */
package com.app.babyyuce.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoadBindingTest {
    @Test
    public void inflatesImageViewWithPlaceholder() {
        ActivityLoadBinding binding = ActivityLoadBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        assertNotNull(binding.imageView.getDrawable());
    }
}
