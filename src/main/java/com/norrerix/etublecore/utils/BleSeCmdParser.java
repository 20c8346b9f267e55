/*
 * Parses SE command strings out of the text PBAESUtils.decryptAssetsXml returns for the asset
 * ble_se_cmds.xml, and looks them up by zone, version and command id. A lazily created singleton
 * keeps the parsed list, so load must run before getBleSeCmdByZone; until the list exists, lookups
 * return null. Parsing walks the XML once. A business element with id smart_card_query creates the
 * list, each cmds element opens a new SeInfo, its cmd children fill it, and its end tag appends
 * it.
 */
package com.norrerix.etublecore.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.norrerix.etublecore.business.se.SeInfo;
import com.norrerix.etublecore.framework.IFramework;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.PBAESUtils;

/**
 * Description: 解析SE的命令XML
 */
public class BleSeCmdParser {

    /**
     * Created by the first getDefault call; later calls return the same object.
     */
    private static BleSeCmdParser instance;

    /**
     * Holds one SeInfo per cmds element, in document order. It stays null until a business element
     * with id smart_card_query starts, and a second such element starts a fresh list.
     */
    private List<SeInfo> cmdList;

    private BleSeCmdParser() {

    }

    /**
     * Returns false when any step throws, keeping whatever cmdList held at that point.
     */
    private boolean loadCommands() {
        boolean result = true;
        String strXml = PBAESUtils.decryptAssetsXml("ble_se_cmds.xml");
        InputStream in = null;

        // An empty result leaves in null, so the finally block has nothing to close.
        if(!TextUtils.isEmpty(strXml)) {
            in = new ByteArrayInputStream(strXml.getBytes());
        }

        SeInfo seCmds = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, Xml.Encoding.UTF_8.toString());

            int eventType = xpp.getEventType();

            while(eventType!=XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();

                        if("business".equals(tag)) {
                            String attId = xpp.getAttributeValue(null, "id");
                            if("smart_card_query".equals(attId)) {
                                cmdList = new ArrayList<SeInfo>();
                            }

                        } else if("cmds".equals(tag)) {
                            // Tracks the cmds element being filled. A cmd tag before any cmds
                            // leaves it null, so the put throws and the parse ends with false.
                            seCmds = new SeInfo();

                            String attZone = xpp.getAttributeValue(null, "zone");
                            if(!TextUtils.isEmpty(attZone)) {
                                seCmds.zone = attZone;
                            }

                            String attVer = xpp.getAttributeValue(null, "ver");
                            if(!TextUtils.isEmpty(attVer)) {
                                seCmds.ver = attVer;
                            }

                        } else if("cmd".equals(tag)) {
                            String attId = xpp.getAttributeValue(null, "id");
                            // nextText consumes the element text and its end tag, so the loop
                            // never sees END_TAG for cmd.
                            String cmd = xpp.nextText();

                            // A cmd with an empty id or empty text is dropped.
                            if(!TextUtils.isEmpty(attId) && !TextUtils.isEmpty(cmd)) {
                                seCmds.cmds.put(attId, cmd);
                            }

                        } else {
                            // do nothing ...
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        if("cmds".equals(endTag)) {
                            // Appends on the end tag so the entry carries all its cmd children.
                            // Without an earlier smart_card_query business tag, cmdList is null
                            // and this throws.
                            cmdList.add(seCmds);
                        }

                        break;

                    default:
                        // do nothing ...
                        break;
                }

                eventType = xpp.next();
            }

            LogUtil.d("seCmdList: " + cmdList);

        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static BleSeCmdParser getDefault() {
        if(instance == null) {
            synchronized(BleSeCmdParser.class) {
                if(instance == null) {
                    instance = new BleSeCmdParser();
                }
            }
        }

        return instance;
    }

    /**
     * 根据zone、ver和cmdId获取一个命令。
     *
     */
    public String getBleSeCmdByZone(String zone, String ver, String cmdId) {
        String cmd = null;

        try {
            // Stops at the first entry whose zone and ver both match, even when that entry lacks
            // cmdId, so a later entry with the same zone and ver is never searched. A null list or
            // null argument throws and is swallowed, giving null.
            for(SeInfo tmp : cmdList) {
                if(zone.equals(tmp.zone) && ver.equals(tmp.ver)) {
                    for(Object o : tmp.cmds.keySet()) {
                        String id = (String)o;
                        if(cmdId.equals(id)) {
                            cmd = (String)tmp.cmds.get(id);
                            break;
                        }
                    }

                    break;
                }
            }

        } catch (Exception e) {
        }

        LogUtil.v("getBleSeCmdByZone(): zone=" + zone + ", ver=" + ver + ", cmdId=" + cmdId + ", reulst="
                + cmd);

        return cmd;
    }

    /**
     * 加载指令。
     */
    public void load(IFramework frame) {
        // Each call reparses the asset; callers learn of a failed parse only through null lookups.
        loadCommands();
    }
}
