attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
uniform mat4 u_mvpMatrix;
uniform mat3 u_normalMatrix;
uniform vec3 u_lightPosition;
varying vec2 v_uv;
varying float v_light;
void main(){gl_Position=u_mvpMatrix*a_position;v_uv=a_texCoord0;v_light=max(dot(normalize(u_normalMatrix*a_normal),normalize(u_lightPosition)),0.0);}
