/*
 * Wraps calls to one remote service endpoint, plus one plain HTTP download. Each service method
 * follows the same order: set the JVM-wide http.keepAlive property, build a request object from
 * the namespace and an operation name, add named parameters, attach it to an envelope, and send it
 * through androidHttpTransport. The reply is read back from the same envelope and parsed by
 * XmlFunctions into a result holding a numeric code and text. Failures never throw to the caller;
 * they become result codes -1001, -1002 or -1003. downloadUrl instead returns the raw bytes, or
 * null on any error.
 */
package rennolix.gps.android.utilities.network;

import a.a.a.i;
import a.a.a.k;
import a.a.b.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rennolix.gps.android.utilities.log.LogDispatcher;
import rennolix.gps.android.utilities.xml.CodeTextResult;
import rennolix.gps.android.utilities.xml.InitGPSDeviceResult;
import rennolix.gps.android.utilities.xml.XmlFunctions;

/********************************************************************************************
 *
 * Web Services functions
 *
 ********************************************************************************************/
public class WebServiceFunctions {

    // Coverage is always assumed to be available.
    private static boolean isInCoverage() {
        // Every service method checks this before any network work, and the value it returns
        // decides between sending the request and returning a -1002 result.
        return true;
    }

//******************************************************************************************************
//      createUser
//******************************************************************************************************
    /**
     * Creates A new User
     *
     * @param newUserXML The xml for the new user
     * @return CodeTextResult
     */
    public static CodeTextResult createUser(String newUserXML) {
        // Delegates to the private createMapMeUser, which holds the whole request, retry and error
        // mapping; this wrapper returns its result unchanged.
        return WebServiceFunctions.createMapMeUser(newUserXML);
    }

//******************************************************************************************************
//      autoLinkDevice
//******************************************************************************************************
    /**
     * Auto-links the device to a user
     *
     * @param autoLinkDeviceToMapMEUser The xml for the auto link device
     * @return CodeTextResult
     */
    public static CodeTextResult autoLinkDevice(String autoLinkDeviceToMapMEUser) {
        // The null start value never reaches the final return, because each path that gets there
        // assigns it first: the parser on success, the else branch, or the outer catch.
        CodeTextResult codeTextResult = null;

        String NAMESPACE = "http://api.tracking.example/";
        // The action string is the namespace with the operation name appended, and the same string
        // is passed to both send attempts.
        String SOAP_ACTION1 = NAMESPACE + "AutoLinkDeviceToMapMEUser";

        try {
            if (isInCoverage()) {
                LogDispatcher.logWithLevel("CallGPSNewAutoLinkedDevice: Calling New Auto Linked Device User WS.", "DEBUG- ");
                try {
                    // Disables HTTP keep-alive for the whole JVM before each call, so
                    // HttpURLConnection does not reuse pooled connections. The empty catch lets a
                    // refused property write, such as a SecurityException, pass so the call still
                    // goes ahead.
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "AutoLinkDeviceToMapMEUser");
                // The caller's XML is added as-is, with no escaping or checking here, followed by
                // the fixed MasterKey value.
                request.b("AutoLinkDeviceToMapMEUserXML", autoLinkDeviceToMapMEUser);
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");

                k envelope = new k(110);

                // The flag is set and the request attached before sending, and the reply is read
                // back from this same envelope object after the send.
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // First attempt. Only an IOException leads to the single retry below. Any
                    // other exception skips to the outer catch and becomes -1001.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        // The retry runs straight away with the same transport and envelope
                        // objects. If it also throws an IOException, the method ends with code
                        // -1003.
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallGPSNewAutoLinkedDevice: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                // The message is appended with no separator, so a message of
                                // "timeout" gives the text "Error on Internet connection to
                                // server.timeout".
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        // Returns at once, so the outer catch, the parse step and the success log
                        // are all skipped.
                        return codeTextResult;
                    }
                }

                // The string form of envelope.a() is passed to parseCodeTextResult. If
                // envelope.a() returns null, toString throws a NullPointerException and the outer
                // catch turns it into -1001.
                String xmlResult = envelope.a().toString();
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);

                LogDispatcher.logWithLevel("CallGPSNewLinkedDevice: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // Any other failure, including one thrown by the parser, becomes code -1001 with the
            // exception message as its text. That text is null when the exception has no message.
            LogDispatcher.logWithLevel("CallGPSNewUser: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;

    }

//******************************************************************************************************
//      linkDevice
//******************************************************************************************************
    /**
     * Links the device to a user
     *
     * @param linkDeviceToMapMEUserXML The xml for the linked device
     * @return CodeTextResult
     */
    public static CodeTextResult linkDevice(String linkDeviceToMapMEUserXML) {
        // Left uninitialised here, unlike in autoLinkDevice. Java's definite-assignment check
        // proves that every path to the return sets it.
        CodeTextResult codeTextResult;

        String NAMESPACE = "http://api.tracking.example/";
        // The action string and the request below both use this operation name, so change them
        // together.
        String SOAP_ACTION1 = NAMESPACE + "LinkDeviceToMapMEUser3";

        try {
            if (isInCoverage()) {
                LogDispatcher.logWithLevel("CallGPSNewLinkedDevice: Calling New Linked Device User WS.", "DEBUG- ");
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "LinkDeviceToMapMEUser3");
                request.b("LinkDeviceToMapMEUserXML", linkDeviceToMapMEUserXML);
                // Two parameters are sent, in this order: the caller's link XML, then the fixed
                // MasterKey value.
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");

                k envelope = new k(110);

                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // At most two attempts are made: an IOException causes one immediate repeat
                    // with the same objects, and a second IOException gives -1003.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallGPSNewLinkedDevice: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        // -1003 means both attempts failed with an IOException. It is kept apart
                        // from -1001 (any other exception) and -1002 (isInCoverage returned
                        // false).
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }

                String xmlResult = envelope.a().toString();
                // Whatever code and text the server reply carries are returned unchanged. This
                // method applies no further success check.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);

                LogDispatcher.logWithLevel("CallGPSNewLinkedDevice: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // Any non-IOException, including a failure while parsing the reply, is logged at
            // DEBUG- level and returned as -1001.
            LogDispatcher.logWithLevel("CallGPSNewUser: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;

    }

// ******************************************************************************************************
//      getUserSettings
//******************************************************************************************************
    /**
     * Retrieves the user settings
     *
     * @param userKey The unique key of the user.
     * @return InitGPSDeviceResult
     */
    public static InitGPSDeviceResult getUserSettings(String userKey) {
        // Thin public entry over fetchUserSettings. It returns InitGPSDeviceResult rather than
        // CodeTextResult, but its failure paths still fill the code and text fields.
        return WebServiceFunctions.fetchUserSettings(userKey);
    }

//******************************************************************************************************
//      trackGPSPositions (insert User Tracks)
//******************************************************************************************************
    /**
     * Inserts new user tracks
     *
     * @param mapmeUserTracksXML The xml containing the user tracks
     * @param userKey The unique key of the user.
     * @return CodeTextResult
     */
    public static CodeTextResult trackGpsPositions(String mapmeUserTracksXML, String userKey) {
        // Forwards to insertUserTracks with the arguments in the same order, XML first and then
        // the user key.
        return WebServiceFunctions.insertUserTracks(mapmeUserTracksXML, userKey);
    }

//******************************************************************************************************
//      updateTrackGPSPositionsAddress
//******************************************************************************************************
    /**
     * Updates the track's address
     *
     * @param mapmeUserTracksAddressXML The xml containing the address to update
     * @param userKey The unique key of the user.
     * @return CodeTextResult
     */
    public static CodeTextResult updateTracksAddress(String mapmeUserTracksAddressXML, String userKey) {
        // Set only on the success path, after the send has completed without a final IOException.
        String xmlResult;
        CodeTextResult codeTextResult;

        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "UpdateMapMEUserTracksAddress";

        try {
            if (isInCoverage()) {
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "UpdateMapMEUserTracksAddress");
                // The create, link and log calls add a MasterKey, but this one does not. The
                // address XML and the caller's user key are its only two parameters.
                request.b("MapMEUserTracksAddressXML", mapmeUserTracksAddressXML);
                request.b("UserKey", userKey);

                k envelope = new k(110);

                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // Same two-attempt rule as the other calls: one immediate repeat on
                    // IOException, then -1003.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        // Failures are logged at ERROR- level. The success path of this method
                        // writes no log line.
                        LogDispatcher.logWithLevel("CallTrackGPSPositionsAddress: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }

                xmlResult = envelope.a().toString();
                // The parsed server code and text become the result with no further check.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);
            } else {
                LogDispatcher.logWithLevel("CallTrackGPSPositionsAddress: Out Of Coverage.", "WARNING- ");
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                // This -1002 text has a suffix that the create, link and log methods do not use,
                // so callers should test the code rather than the exact text.
                codeTextResult.text = "Out Of Coverage (BIS-B)";
            }
        } catch (Exception ex) {
            // Unexpected exceptions are logged at DEBUG- level, not ERROR-, and returned as -1001
            // with the exception message, which may be null.
            LogDispatcher.logWithLevel("CallTrackGPSPositionsAddress: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;

    }

//******************************************************************************************************
//      sendUserLog
//******************************************************************************************************
    /**
     * Inserts log data
     *
     * @param userKey The unique key of the user.
     * @param accountKey The unique key of the account with which the user is
     * associated with
     * @param code The code
     * @param relatedCall The code of the related call
     * @param description The description of the log
     * @param languageCode The code of the language
     * @param localDatetime The local date time
     * @return CodeTextResult
     */
    public static CodeTextResult sendUserLog(String userKey, String accountKey, int code, int relatedCall, String description, String languageCode, String localDatetime) {
        CodeTextResult codeTextResult;

        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "NewMapMEUserLog2";

        try {
            if (isInCoverage()) {
                // The debug line joins the code and description with a colon, so code 5 with
                // description "GPS off" logs "...calling LOG WS: 5:GPS off".
                LogDispatcher.logWithLevel("CallNewUserLogEntry calling LOG WS: " + code + ":" + description, "DEBUG- ");
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "NewMapMEUserLog2");
                request.b("UserKey", userKey);
                request.b("AccountKey", accountKey);
                // Code and RelatedCall are added as int values, while every other parameter is a
                // String. localDatetime is sent exactly as supplied, with no formatting here.
                request.b("Code", code);
                request.b("RelatedCall", relatedCall);
                request.b("Description", description);
                request.b("LanguageCode", languageCode);
                request.b("LocalDatetime", localDatetime);
                // MasterKey is added last, after the seven caller-supplied values.
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");

                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // An IOException on the first send gets one immediate repeat. Other exceptions
                    // go to the outer catch.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallNewUserLogEntry: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }

                String xmlResult = envelope.a().toString();
                // The server's code and text are passed back as they are parsed.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);
                LogDispatcher.logWithLevel("CallNewUserLogEntry: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // Any non-IOException failure becomes -1001, so a log entry that could not be sent is
            // reported only through the returned code.
            LogDispatcher.logWithLevel("CallNewUserLogEntry: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;
    }

//******************************************************************************************************
//      sendDeviceLog
//******************************************************************************************************
    /**
     * Inserts device log
     *
     * @param code The code
     * @param relatedCall The code of the related call
     * @param description The description of the log
     * @return CodeTextResult
     */
    public static CodeTextResult sendDeviceLog(int code, int relatedCall, String description) {
        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "NewMapMEDeviceLog";

        CodeTextResult codeTextResult;
        try {
            if (isInCoverage()) {
                // The debug line has no space after the colon, so code 7 with description "x" logs
                // "...LOG WS:7:x".
                LogDispatcher.logWithLevel("NewMapMEDeviceLog calling LOG WS:" + code  + ":"+ description, "DEBUG- ");
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "NewMapMEDeviceLog");
                // The code and description go under different parameter names than in sendUserLog,
                // and no user or account key is sent.
                request.b("ErrorCode", code);
                request.b("RelatedCall", relatedCall);
                request.b("ErrorDescription", description);
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");

                // The envelope is set up the same way as in the other calls, and the reply is read
                // back from it after the send.
                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // First of at most two attempts. Only an IOException leads to the repeat.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallNewDeviceLogEntry: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }
                // The reply is parsed into code and text. A null from envelope.a() would throw
                // here and end in -1001.
                String xmlResult = envelope.a().toString();
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);
                LogDispatcher.logWithLevel("CallNewDeviceLogEntry: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // Any other exception returns -1001 with the exception message as its text.
            LogDispatcher.logWithLevel("CallNewDeviceLogEntry: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;
    }

//******************************************************************************************************
//      migrateWAYUser
//******************************************************************************************************
    /**
     * Migrates the WAY user
     *
     * @param userGuid The guid of the user.
     * @return CodeTextResult
     */
    public static CodeTextResult migrateWayUser(String userGuid) {

        CodeTextResult codeTextResult;
        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "MigrateWAYUser";
        try {
            if (isInCoverage()) {
                LogDispatcher.logWithLevel("CallMigrateWAYUser: Calling WAY migration WS.", "DEBUG- ");
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "MigrateWAYUser");
                // Sends only the user GUID and the fixed MasterKey.
                request.b("UserGuid", userGuid);
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");
                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);
                try {
                    // One retry on IOException, then -1003, as in the other calls.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallMigrateWAYUser: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        codeTextResult.code = -1003;
                        try {
                            // No null check comes first here, so a missing message is joined as
                            // the text "null", giving "Error on Internet connection to
                            // server.null". String concatenation does not throw on null.
                            codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }
                String xmlResult = envelope.a().toString();
                // The migration outcome comes only from the parsed server code and text.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);
                LogDispatcher.logWithLevel("CallMigrateWAYUser: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // A non-IOException failure is logged and mapped to -1001.
            LogDispatcher.logWithLevel("CallMigrateWAYUser: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;
    }

//******************************************************************************************************
//      downloadUrl
//******************************************************************************************************
    /**
     * Downloads the url's content
     *
     * @param urlString The url
     * @return The content as a byte array, or null on error
     */
    public static byte[] downloadUrl(String urlString) {
        // Stays null until the connection hands back a stream.
        InputStream in = null;
        // The whole body is collected in memory and returned only if no exception occurs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            try {
                System.setProperty("http.keepAlive", "false");
            } catch (Exception e) {
            }

            LogDispatcher.logWithLevel("WebServiceFunctions.Download: URL:" + urlString, "DEBUG- ");
            // A malformed string makes the URL constructor throw MalformedURLException, which the
            // outer catch turns into a null return.
            URL url = new URL(urlString);
            // The cast only holds for http and https URLs. Any other scheme throws
            // ClassCastException, which also ends in null.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try {
                con.connect();
                in = con.getInputStream();
                byte[] buffer = new byte[4096];
                int count;
                // read returns up to 4096 bytes per call and -1 at end of stream. Only count bytes
                // are copied, so a 10000-byte body might arrive as 4096, 4096 and 1808.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
            } finally {
                // Runs whether the read succeeded or threw, releasing the connection before the
                // outer catch handles any failure.
                con.disconnect();
            }

        } catch (Exception ex) {
            // The log call is wrapped so that a failure while logging cannot stop the null return.
            try {
                LogDispatcher.logWithLevel("WebServiceFunctions.Download: Unexpected error:" + ex.getMessage(), "ERROR- ");
            } catch (Exception ex2) {
            }
            // null stands for any failure, including HTTP error statuses, for which getInputStream
            // throws an IOException. An empty body gives an empty array instead.
            return null;
        }
        // Returns a fresh array holding every byte read.
        return out.toByteArray();
    }

//******************************************************************************************************
//      createMapMeUser
//******************************************************************************************************
    /**
     * Creates a new MapMe User
     *
     * @return CodeTextResult
     */
    private static CodeTextResult createMapMeUser(String createMapmeUserXML) {
        CodeTextResult codeTextResult;

        String NAMESPACE = "http://api.tracking.example/";
        // The action string and the request name share the same operation name, so keep them in
        // step.
        String SOAP_ACTION1 = NAMESPACE + "CreateMapMEUser2";

        try {
            if (isInCoverage()) {
                LogDispatcher.logWithLevel("CallGPSNewUser: Calling New User WS.", "DEBUG- ");
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }
                i request = new i(NAMESPACE, "CreateMapMEUser2");
                // Sends the caller's new-user XML and then the fixed MasterKey value.
                request.b("CreateMapMEUserXML", createMapmeUserXML);
                request.b("MasterKey", "MASTER_KEY_PLACEHOLDER");
                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);

                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // Up to two attempts with the same objects. A second IOException returns
                    // -1003.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallGPSNewUser: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        // -1003 here is built the same way as in the link and log calls: fixed
                        // prefix plus the exception message when one exists.
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }
                String xmlResult = envelope.a().toString();
                // Server-supplied code and text become the result passed back through createUser.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);
                LogDispatcher.logWithLevel("CallGPSNewUser: WS Call OK.", "DEBUG- ");
            } else {
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage";
            }
        } catch (Exception ex) {
            // Other exceptions become -1001 with the exception message as text.
            LogDispatcher.logWithLevel("CallGPSNewUser: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;
    }

//******************************************************************************************************
//      fetchUserSettings
//******************************************************************************************************
    /**
     * Retrieves the GPS settings for the specified user.
     *
     * @param userKey The unique key of the user.
     * @return InitGPSDeviceResult
     */
    private static InitGPSDeviceResult fetchUserSettings(String userKey) {
        String xmlResult;
        // Failure paths fill the code and text fields of this type, the same way the
        // CodeTextResult methods do.
        InitGPSDeviceResult initGPSDeviceResult;

        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "GetMapMEUserSettings";

        try {
            if (isInCoverage()) {
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }

                i request = new i(NAMESPACE, "GetMapMEUserSettings");
                // Only the user key is sent, with no MasterKey.
                request.b("UserKey", userKey);

                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // An IOException leads to one immediate repeat, and a second one returns -1003
                    // in an InitGPSDeviceResult.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallInitGPSTrackingDevice: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        initGPSDeviceResult = new InitGPSDeviceResult();
                        initGPSDeviceResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                initGPSDeviceResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                initGPSDeviceResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            initGPSDeviceResult.text = "Error on Internet connection to server.";
                        }
                        return initGPSDeviceResult;
                    }
                }

                xmlResult = envelope.a().toString();
                // Parsed with parseInitGpsResponse rather than parseCodeTextResult, so the reply
                // is read into the settings result type.
                initGPSDeviceResult = XmlFunctions.parseInitGpsResponse(xmlResult);
            } else {
                LogDispatcher.logWithLevel("CallInitGPSTrackingDevice: Out Of Coverage (BIS-B).", "WARNING- ");
                initGPSDeviceResult = new InitGPSDeviceResult();
                initGPSDeviceResult.code = -1002;
                initGPSDeviceResult.text = "Out Of Coverage (BIS-B)";
            }
        } catch (Exception ex) {
            // Exceptions other than IOException, including parse failures, give -1001 with the
            // exception message.
            LogDispatcher.logWithLevel("CallInitGPSTrackingDevice: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            initGPSDeviceResult = new InitGPSDeviceResult();
            initGPSDeviceResult.code = -1001;
            initGPSDeviceResult.text = ex.getMessage();
        }
        return initGPSDeviceResult;
    }

//******************************************************************************************************
//      insertUserTracks
//******************************************************************************************************
    /**
     * Inserts tracks for the specified user.
     *
     * @param mapmeUserTracksXML The specified track.
     * @param userKey The unique key of the user.
     * @return CodeTextResult
     */
    private static CodeTextResult insertUserTracks(String mapmeUserTracksXML, String userKey) {
        String xmlResult;
        CodeTextResult codeTextResult;

        String NAMESPACE = "http://api.tracking.example/";
        String SOAP_ACTION1 = NAMESPACE + "InsertMapMEUserTracks";

        try {
            if (isInCoverage()) {
                try {
                    System.setProperty("http.keepAlive", "false");
                } catch (Exception e) {
                }

                i request = new i(NAMESPACE, "InsertMapMEUserTracks");
                // The track XML is sent first, then the user key, with no MasterKey.
                request.b("MapMEUserTracksXML", mapmeUserTracksXML);
                request.b("UserKey", userKey);

                k envelope = new k(110);
                envelope.o = true;
                envelope.a(request);
                b androidHttpTransport = new b("https://api.tracking.example/WebServices.asmx", 40000);

                try {
                    // At most two sends. Only an IOException causes the repeat.
                    androidHttpTransport.a(SOAP_ACTION1, envelope);
                } catch (IOException e) {
                    try {
                        androidHttpTransport.a(SOAP_ACTION1, envelope);
                    } catch (IOException e2) {
                        LogDispatcher.logWithLevel("CallTrackGPSPositions: WS Call Failed: " + e2.getMessage(), "ERROR- ");
                        codeTextResult = new CodeTextResult();
                        // -1003 tells the caller that the tracks were not delivered after two
                        // attempts.
                        codeTextResult.code = -1003;
                        try {
                            if (e2 != null && e2.getMessage() != null) {
                                codeTextResult.text = "Error on Internet connection to server." + e2.getMessage();
                            } else {
                                codeTextResult.text = "Error on Internet connection to server.";
                            }
                        } catch (Exception e3) {
                            codeTextResult.text = "Error on Internet connection to server.";
                        }
                        return codeTextResult;
                    }
                }

                xmlResult = envelope.a().toString();
                // The server's code and text are returned as parsed. No success log is written
                // here.
                codeTextResult = XmlFunctions.parseCodeTextResult(xmlResult);

            } else {
                LogDispatcher.logWithLevel("CallTrackGPSPositions: Out Of Coverage.", "WARNING- ");
                codeTextResult = new CodeTextResult();
                codeTextResult.code = -1002;
                codeTextResult.text = "Out Of Coverage (BIS-B)";
            }
        } catch (Exception ex) {
            // Any other exception is logged at DEBUG- level and returned as -1001.
            LogDispatcher.logWithLevel("CallTrackGPSPositions: Unexpected error:" + ex.getMessage(), "DEBUG- ");
            codeTextResult = new CodeTextResult();
            codeTextResult.code = -1001;
            codeTextResult.text = ex.getMessage();
        }
        return codeTextResult;
    }
}
