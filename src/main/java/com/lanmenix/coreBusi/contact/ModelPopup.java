package com.lanmenix.coreBusi.contact;

/**
 * Photo menu of a profile screen: the choices offered when the user changes a photo.
 */
public class ModelPopup {

    /**
     * Receives the choice made in the photo menu.
     */
    public interface OnDialogListener {

        void onChoosePhoto();

        void onTakePhoto();

        void onModel();

        void onCancel();
    }
}
