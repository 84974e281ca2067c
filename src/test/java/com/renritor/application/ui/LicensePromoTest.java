package com.renritor.application.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.application.ScreenDriver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicensePromoTest {

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        ScreenDriver.startDesktop(workspace);
    }

    /**
     * The licence stand-in has no active licence: no promo, and the toolbar label keeps its text.
     */
    @Test
    void withoutLicenceThereIsNoPromoAndTheLabelStays() {
        assertFalse(new LicensePromoPropertyTester().test(null, LicensePromoPropertyTester.PROP_CAN_SHOW_PROMO, new Object[0], null));
        List<String> changes = new ArrayList<>();
        new LicensePromoHandler().updateElement(new UIElement(new IServiceLocator() {
            @Override
            public <T> T getService(Class<T> api) {
                return null;
            }

            @Override
            public boolean hasService(Class<?> api) {
                return false;
            }
        }) {
            @Override
            public void setText(String text) {
                changes.add(text);
            }

            @Override
            public void setTooltip(String text) {
                changes.add(text);
            }

            @Override
            public void setIcon(ImageDescriptor desc) {
            }

            @Override
            public void setDisabledIcon(ImageDescriptor desc) {
            }

            @Override
            public void setHoverIcon(ImageDescriptor desc) {
            }

            @Override
            public void setChecked(boolean checked) {
            }
        }, Map.of());
        assertEquals(List.of(), changes);
    }

    /**
     * The purchase page is the product's property; the plain JVM runs no product
     * (Platform.getProduct() is null), so nothing is launched.
     */
    @Test
    void purchaseFailsWithoutAProduct() {
        assertThrows(NullPointerException.class, () -> new LicensePromoHandler().execute(new ExecutionEvent()));
    }
}
