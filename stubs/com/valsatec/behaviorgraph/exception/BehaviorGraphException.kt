// Stand-in for the behaviour-graph library that no registry serves (com.valsatec.behaviorgraph):
// the error a graph raises when it is used against its rules.
package com.valsatec.behaviorgraph.exception

open class BehaviorGraphException(message: String) : RuntimeException(message)
