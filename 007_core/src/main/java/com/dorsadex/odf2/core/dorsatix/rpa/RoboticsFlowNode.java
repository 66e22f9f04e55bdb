/*
 * Root "robotics-flow" XML element, given null as parent, with each map entry copied in as an
 * attribute.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import java.util.Map;

import org.dorsatix.definition.XmlNode;

class RoboticsFlowNode extends XmlNode
{
    RoboticsFlowNode( Map<String, String> attributes )
    {
        super( "robotics-flow", null );
        attributes.forEach( this::addAttribute );
    }
}
