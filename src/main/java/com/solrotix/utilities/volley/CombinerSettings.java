/*
 * Collects image-combiner query parameters in a map keyed by short parameter names and appends
 * them to a URL on request. Callers get an empty instance from createNew, call any setters, then
 * call addSettingsToUrl, which can be called again on other URLs with the same settings.
 */
package com.solrotix.utilities.volley;

import com.solrotix.utilities.EspnUtils;

import java.util.HashMap;
import java.util.Map;

public class CombinerSettings {

  private static final String PARAM_HEIGHT = "h";
  private static final String PARAM_WIDTH = "w";
  private static final String PARAM_SCALE = "scale";
  private static final String PARAM_TYPE = "type";
  private static final String PARAM_FORMAT = "format";
  private static final String PARAM_BORDER = "border";
  private static final String PARAM_TRANSPARENT = "transparent";
  private static final String PARAM_MODE = "mode";
  private static final String PARAM_ACCURACY = "accuracy";
  private static final String PARAM_BACKGROUND = "background";

  /**
   * One value per key, so calling a setter twice keeps only the last value; HashMap iteration
   * order is not fixed, so parameters reach the URL in no guaranteed order.
   */
  private Map<String, String> mSettings;

  /**
   * getParam supplies the lower-case value stored in the map, so BORDER is stored as "border".
   */
  public enum ScaleType {
    CROP("crop"), STRETCH("stretch"), BORDER("border");

    private String mParam;

    ScaleType(String param) {
      mParam = param;
    }

    public String getParam() {
      return mParam;
    }
  }

  public enum TransformationMode {
    CROP("crop"), SCALE("scale");

    private String mParam;

    TransformationMode(String param) {
      mParam = param;
    }

    public String getParam() {
      return mParam;
    }
  }

  private CombinerSettings() {
    mSettings = new HashMap<String, String>();
  }

  public static CombinerSettings createNew() {
    return new CombinerSettings();
  }

  /**
   * Each entry goes through EspnUtils.addParamToUrl, and each result feeds the next call; with no
   * setters called the loop is skipped and url comes back unchanged.
   */
  public String addSettingsToUrl(String url) {
    for (Map.Entry<String, String> e : mSettings.entrySet()) {
      url = EspnUtils.addParamToUrl(url, e.getKey(), e.getValue());
    }
    return url;
  }

  public void setWidth(int width) {
    mSettings.put(PARAM_WIDTH, String.valueOf(width));
  }

  public void setHeight(int height) {
    mSettings.put(PARAM_HEIGHT, String.valueOf(height));
  }

  public void setScaleType(ScaleType scale) {
    mSettings.put(PARAM_SCALE, scale.getParam());
  }

  public void setType(String type) {
    mSettings.put(PARAM_TYPE, type);
  }

  public void setFormat(String format) {
    mSettings.put(PARAM_FORMAT, format);
  }

  public void setBorderColor(String color) {
    mSettings.put(PARAM_BORDER, color);
  }

  public void setTransparent(boolean transparent) {
    mSettings.put(PARAM_TRANSPARENT, String.valueOf(transparent));
  }

  public void setTransformationMode(TransformationMode mode) {
    mSettings.put(PARAM_MODE, mode.getParam());
  }

  /**
   * String.valueOf gives the float's decimal form, so 0.5f is stored as "0.5".
   */
  public void setAccuracy(float accuracy) {
    mSettings.put(PARAM_ACCURACY, String.valueOf(accuracy));
  }

  public void setBackgroundColor(String color) {
    mSettings.put(PARAM_BACKGROUND, color);
  }

}
