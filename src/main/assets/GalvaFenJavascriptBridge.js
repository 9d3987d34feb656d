/*
 * GalvaFen JS bridge, injected by the app after the game page loads. It is run as one javascript:
 * URL, which drops line breaks and percent-decodes the text: so block comments only, every
 * statement ends with a semicolon, no percent sign, and the script's value is undefined.
 * Page to app: sendMsg queues a message and signals with a quleduo:// URL; the app calls
 * _fetchQueue, which hands the queue over as quleduo://return/_fetchQueue/<encoded JSON list>.
 * App to page: _handleMessageFromNative(json); a responseId answers a sendMsg callback.
 */
(function () {
    if (window.GalvaFenJavascriptBridge) {
        return;
    }
    var QUEUE_MESSAGE_URL = 'quleduo://__QUEUE_MESSAGE__/';
    var FETCH_QUEUE_URL = 'quleduo://return/_fetchQueue/';
    var sendMessageQueue = [];
    var responseCallbacks = {};
    var uniqueId = 1;
    var messagingIframe = null;

    function signal(src) {
        if (!messagingIframe) {
            messagingIframe = document.createElement('iframe');
            messagingIframe.style.display = 'none';
            document.documentElement.appendChild(messagingIframe);
        }
        messagingIframe.src = src;
    }

    /* Queues data for the app; responseCallback, if any, gets the app's answer. */
    function sendMsg(data, responseCallback) {
        var message = {data: data};
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        signal(QUEUE_MESSAGE_URL);
    }

    /* Hands the queue to the app through the iframe and empties it; returns nothing. */
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        signal(FETCH_QUEUE_URL + encodeURIComponent(messageQueueString));
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
            }
        }
    }

    window.GalvaFenPlugins = window.GalvaFenPlugins || {};
    window.GalvaFenJavascriptBridge = {
        sendMsg: sendMsg,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };
})();
