/*
 * Holds references to one CheckBox, one RadioButton and one ImageView. It only stores and returns
 * them, adds no behaviour to the widgets, and each stays null until its setter runs.
 */
package com.jaldezo.wohai.model.search;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

public class SearchTab {

      private CheckBox checkBox;
      private RadioButton radioButton;
      private ImageView imageView;

      public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }
    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setRadioButton(RadioButton radioButton) {
          this.radioButton = radioButton;
      }

      public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setImageView(ImageView imageView) {
          this.imageView = imageView;
      }

     public ImageView getImageView() {
        return imageView;
    }
}
