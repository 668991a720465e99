/* The MRAID bridge the yadsdk injects into its ad web views (stored as ymraid.js). Calls from the
   ad become iab:// navigations and yjsresult: resource loads, which YMRAIDWebView handles; the
   SDK sets state, placement type and viewability through the setters. */
(function() {
  var state = "loading", placementType = "inline", viewable = false;
  var expandProperties = { width: -1, height: -1, useCustomClose: false };
  var listeners = {};
  function fire(event, args) {
    var list = listeners[event] || [];
    for (var i = 0; i < list.length; i++) { try { list[i].apply(null, args); } catch (e) {} }
  }
  function navigate(url) { window.location.href = url; }
  var mraid = window.mraid = {
    getVersion: function() { return "1.0"; },
    getState: function() { return state; },
    getPlacementType: function() { return placementType; },
    isViewable: function() { return viewable; },
    addEventListener: function(event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      if (event == "ready" && state != "loading") { listener(); }
    },
    removeEventListener: function(event, listener) {
      var list = listeners[event] || [];
      for (var i = list.length - 1; i >= 0; i--) { if (!listener || list[i] === listener) { list.splice(i, 1); } }
    },
    open: function(url) { navigate("iab://open?url=" + url); },
    close: function() { navigate("iab://close"); },
    expand: function(url) { navigate(url ? "iab://expand?url=" + url : "iab://expand"); },
    resize: function() {},
    getExpandProperties: function() { return expandProperties; },
    setExpandProperties: function(properties) {
      for (var key in properties) { expandProperties[key] = properties[key]; }
    },
    useCustomClose: function(flag) { expandProperties.useCustomClose = !!flag; },
    getSDKExpandProperties: function() {
      var p = expandProperties;
      var value = (p.height > 0 ? p.height : "") + "," + (p.width > 0 ? p.width : "") + "," + (p.useCustomClose ? 1 : 0);
      new Image().src = "yjsresult:expandSDKProperties:" + value;
    },
    setPlacementType: function(type) { placementType = type; },
    setViewable: function(flag) {
      var value = (flag === true || flag == "true");
      if (value != viewable) { viewable = value; fire("viewableChange", [viewable]); }
    },
    setState: function(newState) {
      var wasLoading = (state == "loading");
      if (newState != state) { state = newState; fire("stateChange", [state]); }
      if (wasLoading && state != "loading") { fire("ready", []); }
    },
    setWebviewId: function(id) { mraid.webviewId = id; },
    setSlotId: function(id) { mraid.slotId = id; }
  };
})();
