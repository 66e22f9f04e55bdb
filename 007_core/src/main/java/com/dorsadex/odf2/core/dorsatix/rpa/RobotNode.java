/*
 * Represents a "robot" XML element under a robotics-flow parent, with each map entry copied in as
 * an attribute.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import java.util.Map;

import org.dorsatix.definition.XmlNode;

class RobotNode extends XmlNode
{
    RobotNode( RoboticsFlowNode roboticsNode, Map<String, String> attributes )
    {
        super( "robot", roboticsNode );
        attributes.forEach( this::addAttribute );
    }
}
