/*
 * Page side of the H5 bridge of Html5Fragment. The fragment injects this file after every page load
 * and then fires the document event "plusready".
 *
 * Call:   Bridge.nativeCall(functionName, params, callback)
 *         functionName: a name that Html5Fragment.nativeCall knows ("getLocation", "chooseImage",
 *         "nativeStartRecord", ...); params: an object (sent as JSON) or a JSON string, may be left out;
 *         callback(status, result): status 0 success, 1 failure, 2 cancel; result: the object sent back.
 *         Without a callback the id -1 is sent and no answer comes.
 * Answer: the native side runs Bridge.callJS(callbackId, status, 'json').
 *         One id may be answered more than once (watchShake reports every shake), so callbacks stay.
 * Event:  the native side runs onVoicePlayEnd() when a voice played by "nativePlayVoice" ends; unless
 *         the page defines that function, it fires the document event "onVoicePlayEnd".
 */
(function (window, document) {
    if (window.Bridge && window.Bridge.callJS) {
        return; // injected again on the same page: keep the pending callbacks
    }

    var callbacks = {};
    var nextId = 1;

    function parseResult(result) {
        if (typeof result !== 'string') {
            return result;
        }
        try {
            return JSON.parse(result);
        } catch (e) {
            // line breaks and other control characters arrive unescaped inside the JSON strings
            try {
                return JSON.parse(result.replace(/[\u0000-\u001f]/g, function (c) {
                    return '\\u' + ('000' + c.charCodeAt(0).toString(16)).slice(-4);
                }));
            } catch (e2) {
                return result;
            }
        }
    }

    window.Bridge = {
        nativeCall: function (functionName, params, callback) {
            if (typeof params === 'function') {
                callback = params;
                params = null;
            }
            var id = -1;
            if (typeof callback === 'function') {
                id = nextId++;
                callbacks[id] = callback;
            }
            var json = params === undefined || params === null ? '{}'
                : (typeof params === 'string' ? params : JSON.stringify(params));
            window.NativeObj.nativeCall(functionName, id, json);
            return id;
        },

        callJS: function (callbackId, status, result) {
            var callback = callbacks[callbackId];
            if (callback) {
                callback(status, parseResult(result));
            }
        }
    };

    if (typeof window.onVoicePlayEnd !== 'function') {
        window.onVoicePlayEnd = function () {
            var e = document.createEvent('HTMLEvents');
            e.initEvent('onVoicePlayEnd', false, true);
            document.dispatchEvent(e);
        };
    }
})(window, document);
