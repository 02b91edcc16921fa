/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** What the host tells a plug-in about itself and about the request it answers. */
public class PluginContext {

  /** The user who is logged in. */
  public static class LoginUser {

    private final Integer userId;

    public LoginUser(Integer userId) {
      this.userId = userId;
    }

    public Integer getUserId() {
      return userId;
    }
  }

  /** The customer (tenant) whose data the request reaches. */
  public static class CustomerDetails {

    private final Integer customerId;

    private final String customerName;

    public CustomerDetails(Integer customerId, String customerName) {
      this.customerId = customerId;
      this.customerName = customerName;
    }

    public Integer getCustomerId() {
      return customerId;
    }

    public String getCustomerName() {
      return customerName;
    }
  }

  private final String pluginName;
  private final String pluginVersion;
  private final String pluginContextPath;
  private final String pluginWorkingDirectory;
  private final LoginUser loginUser;
  private final CustomerDetails customerDetails;
  private final String action;
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final Locale locale;

  public PluginContext(String pluginName, String pluginVersion, String pluginContextPath,
      String pluginWorkingDirectory, LoginUser loginUser, CustomerDetails customerDetails,
      String action, HttpServletRequest request, HttpServletResponse response, Locale locale) {
    this.pluginName = pluginName;
    this.pluginVersion = pluginVersion;
    this.pluginContextPath = pluginContextPath;
    this.pluginWorkingDirectory = pluginWorkingDirectory;
    this.loginUser = loginUser;
    this.customerDetails = customerDetails;
    this.action = action;
    this.request = request;
    this.response = response;
    this.locale = locale;
  }

  public String getPluginName() {
    return pluginName;
  }

  public String getPluginVersion() {
    return pluginVersion;
  }

  public String getPluginContextPath() {
    return pluginContextPath;
  }

  public String getPluginWorkingDirectory() {
    return pluginWorkingDirectory;
  }

  public LoginUser getLoginUser() {
    return loginUser;
  }

  public CustomerDetails getCustomerDetails() {
    return customerDetails;
  }

  public String getAction() {
    return action;
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  public HttpServletResponse getResponse() {
    return response;
  }

  public Locale getLocale() {
    return locale;
  }

  /** The context as JSON, for the views' scripts. */
  public String toJson() {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("pluginName", pluginName);
    json.put("pluginVersion", pluginVersion);
    json.put("pluginContextPath", pluginContextPath);
    json.put("locale", locale.toLanguageTag());
    json.put("userId", loginUser.getUserId());
    json.put("customerId", customerDetails.getCustomerId());
    json.put("customerName", customerDetails.getCustomerName());
    try {
      return new ObjectMapper().writeValueAsString(json);
    } catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}
