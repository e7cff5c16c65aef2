/* served to the set-top box with client.html */
var JSONHelper = { parse: function (s) { return JSON.parse(s); }, stringify: function (o) { return JSON.stringify(o); } };
